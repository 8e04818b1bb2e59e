package com.ellaren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns null when there is no active network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo();
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isOnline(Context context) {
        // True only when the active network is Wi-Fi or mobile. Other connected types give false
        // here, unlike isConnected.
        return isWifiConnected(context) || isMobileConnected(context);
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isConnected(Context context) {
        // True for any connected active network, whatever its type.
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    /**
     * Check if there is any connectivity to a Mobile network
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Check if there is any connectivity to a wifi network
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
