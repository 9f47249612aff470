/*
 * Wraps FakeR to look up resource ids by type and name, with one shortcut per common type such as
 * id, drawable, mipmap, layout and styleable.
 */
package com.ixreren.liverecord.util;

import android.content.Context;

import com.ixreren.liverecord.cordova.FakeR;

/**
 * FakeR包装类用于获取相关id
 */
public class FakeRWrapper {
    private FakeR r;

    public FakeRWrapper(Context context) {
        r = new FakeR(context);
    }


    public int getId(String name) {
        return r.getId("id", name);
    }

    public int getDrawable(String name) {
        return r.getId("drawable", name);
    }

    public int getMipmap(String name){
        return r.getId("mipmap",name);
    }

    public int getLayout(String name) {
        return r.getId("layout", name);
    }

    public int getStyleable(String name) {
        return r.getId("styleable", name);
    }

    /**
     * General form for types without a shortcut, as showMsgDialog uses for a style.
     */
    public int getId(String type,String name){
        return r.getId(type,name);
    }

}
