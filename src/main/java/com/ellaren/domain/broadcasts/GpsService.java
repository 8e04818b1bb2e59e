package com.ellaren.domain.broadcasts;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ellaren.core.view.Utils;
import com.ellaren.util.SentryLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Bound service that follows the device location (Utils.locationRequest) between start() and
 * stop(), keeping the latest fix. Without a location permission start() does nothing.
 */
public class GpsService extends Service {

    public class LocalBinder extends Binder {
        public GpsService getService() {
            return GpsService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private FusedLocationProviderClient locationClient;
    private Location lastLocation;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            lastLocation = result.getLastLocation();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void start() {
        if (locationClient != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationClient.requestLocationUpdates(Utils.locationRequest(), locationCallback, Looper.getMainLooper());
        } catch (Exception e) {
            SentryLogger.logError(e);
            locationClient = null;
        }
    }

    public void stop() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
            locationClient = null;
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
