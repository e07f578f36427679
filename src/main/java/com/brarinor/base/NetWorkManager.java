/*
 * Keeps one lazily created instance, returned by getNewInstance, whose isNetworkConnected asks the
 * system ConnectivityManager about the active network.
 */
package com.brarinor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkManager {

    private static NetWorkManager netWorkManager;

    public static synchronized NetWorkManager getNewInstance() {
        if (netWorkManager == null) {
            netWorkManager = new NetWorkManager();
        }
        return netWorkManager;
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all (null) and when the active one is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
