package com.ellaren.chat.listener;

/**
 * Told when the location settings check answered that location is on (Utils.gpsKitkatEnable).
 */
public interface GpsCallback {

    void onGpsResult();
}
