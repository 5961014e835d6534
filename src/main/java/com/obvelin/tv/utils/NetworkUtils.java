/*
 * Reports whether the device has an active network that is connected or connecting, using the
 * shared context from MyApp.
 */
package com.obvelin.tv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvelin.tv.MyApp;

public class NetworkUtils {

    public static boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) MyApp.getSharedContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network, as when no network is up, gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
}
