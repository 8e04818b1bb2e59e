/*
 * Sends the user's personal panic from a screen that closes right after. onCreate either opens the
 * login, binds GpsService when location may be used, or sends at once without coordinates. The
 * bound connection starts the service and takes its last fix, falling back to the fused location
 * provider. Every path ends in sendPanic, which the sent flag lets run at most once. The reply
 * goes through finishWith, and onDestroy unbinds the service if it was bound.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.domain.service.PersonalPanicService;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.google.android.gms.location.LocationServices;
import com.solucoes.clean.R;

/**
 * Target of the "myLocation" shortcut: raises the user's personal panic with the current location
 * (when the user allows sending it and a fix is known), tells the user and closes. Without a
 * stored user it opens the login.
 */
public class MyLocationActivity extends Activity {

    private GpsService gpsService;
    private boolean bound = false;
    /**
     * Set by the first sendPanic call, so a later service callback or provider answer cannot raise
     * a second panic.
     */
    private boolean sent = false;

    private final ServiceConnection gpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpsService = ((GpsService.LocalBinder) service).getService();
            gpsService.start();
            // Null while the service has no fix yet, which is why the fused provider is asked
            // below.
            Location fix = gpsService.getLastLocation();
            if (fix != null) {
                sendPanic(fix);
            } else {
                // The fused provider's success may deliver a null location, and a failure sends
                // with null too, so the panic still goes out without coordinates.
                LocationServices.getFusedLocationProviderClient(MyLocationActivity.this).getLastLocation()
                        .addOnSuccessListener(location -> sendPanic(location))
                        .addOnFailureListener(e -> sendPanic(null));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; bound stays true so onDestroy still unbinds.
            gpsService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User2 user = UserService.getUser(this);
        if (user == null) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
            return;
        }
        // Location goes with the panic only when the user's permission and setting allow it and the
        // app may read it; no dialog is shown from this shortcut screen.
        if (UserService.hasGpsAccess(this, false, null)) {
            // bindService returns false when the service cannot be bound, leaving bound false.
            bound = bindService(new Intent(this, GpsService.class), gpsConnection, Context.BIND_AUTO_CREATE);
        }
        // Covers both a user without GPS access and a failed bind; neither path would otherwise
        // ever reach sendPanic.
        if (!bound) {
            sendPanic(null);
        }
    }

    private void sendPanic(Location location) {
        if (sent) {
            return;
        }
        // Set before the request rather than on success, so a failed send is not retried from here
        // either.
        sent = true;
        SentryLogger.addBreadcrumb("MY_LOCATION_ACTIVITY send personal panic, has location: " + (location != null));
        try {
            // Coordinates go as decimal strings, for example a latitude of -23.5 becomes "-23.5";
            // both are null when there is no location.
            PersonalPanicService.sendPersonalPanic(getApplicationContext(),
                    location != null ? String.valueOf(location.getLatitude()) : null,
                    location != null ? String.valueOf(location.getLongitude()) : null,
                    new ApiCaller.ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            finishWith(R.string.panic_alert_sent, false);
                        }

                        @Override
                        public void onError(Object result) {
                            // An unauthorized reply opens the login instead of showing the error
                            // toast.
                            finishWith(R.string.panic_alert_unknow_error, Utils.isUnauthorized(result));
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while the request is being made land here and close the screen
            // with the generic error.
            SentryLogger.logError(e);
            finishWith(R.string.panic_alert_unknow_error, false);
        }
    }

    private void finishWith(final int message, final boolean openLogin) {
        // API callbacks may arrive off the main thread, so the toast and navigation are posted to
        // it.
        runOnUiThread(() -> {
            if (openLogin) {
                startActivity(new Intent(this, AuthActivity.class));
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            // bound is reset so a repeated onDestroy cannot unbind the same connection twice.
            unbindService(gpsConnection);
            bound = false;
        }
        super.onDestroy();
    }
}
