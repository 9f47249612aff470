/*
 * Watches connectivity changes for the activity's whole lifetime: the receiver registered in
 * onCreate checks availability on every broadcast and calls onNetworkUnavailable when there is
 * none, and onDestroy unregisters it.
 */
package com.ixreren.liverecord.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ixreren.liverecord.util.NetworkUtils;

public class BaseActivity extends Activity {

    private NetworkRev networkRev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkRev = new NetworkRev();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkRev, filter);
    }
    /**
     * Empty hook for subclasses to override. It runs on every connectivity broadcast that finds no
     * network, so it may run more than once in a row.
     */
    protected void onNetworkUnavailable() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkRev);
    }

    class NetworkRev extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkAvailable()) {
                onNetworkUnavailable();
            }
        }
    }


}
