/*
 * Resolves resource ids at run time with Resources.getIdentifier, using the package name read once
 * in the constructor; getId takes the resource type first, then the name.
 */
package com.ixreren.liverecord.cordova;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's package, so the plugin's code needs no
 * compiled R class.
 */
public class FakeR {
    private Context context;
    private String packageName;

    public FakeR(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * 0 when the app has no resource of that type and name.
     */
    public int getId(String group, String key) {
        // The arguments are passed in getIdentifier's own order: name, then type, then package.
        return context.getResources().getIdentifier(key, group, packageName);
    }
}
