/*
 * Follows the device location while a client is bound. The client gets the instance through
 * LocalBinder, calls start() to subscribe to each enabled non-passive provider, reads
 * getLastLocation() and calls stop() to unsubscribe. A non-null locationManager marks the service
 * as started, so repeated start() or stop() calls do nothing extra, and onDestroy also stops it.
 * Updates are delivered on the main looper, which is where the listener writes lastLocation.
 */
package com.ellaren.domain.broadcasts;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ellaren.util.SentryLogger;

/**
 * Bound service that follows the device location through the enabled location providers (every
 * 10 s) between start() and stop(), keeping the latest fix, starting from the last known one.
 * Without a location permission start() does nothing.
 */
public class GpsService extends Service {

    public class LocalBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Sets 10000 ms between updates. Because the minimum distance passed with it is 0 m, only time
     * limits how often updates arrive.
     */
    private static final long INTERVAL_MS = 10000;

    private LocationManager locationManager;
    private Location lastLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void start() {
        if (locationManager != null) {
            return;
        }
        // Either fine or coarse permission is enough. With neither, locationManager stays null, so
        // a later start() checks again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Seeds the fix with the newest last-known location across providers, compared by
                // fix time. For example, a fix with time 5000 replaces one with 3000, but not one
                // with 6000. A fix kept from an earlier start() stays unless a newer one is found.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
                // The passive provider only relays fixes that others request, so it supplies a
                // seed here but gets no subscription of its own.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, locationListener, Looper.getMainLooper());
                }
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
            // Resetting to null lets a later start() try again.
            locationManager = null;
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            // Clearing the manager marks the service as stopped, while lastLocation keeps the last
            // fix for getLastLocation.
            locationManager = null;
        }
    }

    /**
     * The latest fix since start(), or null.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
