/*
 * One Robolectric test sends a personal panic through the "myLocation" dynamic shortcut. It logs
 * in, lets the user share location, grants location permissions, feeds a GPS fix and makes
 * GpsService bindable. The settings screen then publishes the shortcut, and the test launches its
 * intent. It reads the created panic back from the server to compare coordinates, and after
 * removing the user, checks that the same shortcut leads to AuthActivity.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;

import com.ellaren.data.UserService;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.domain.service.PersonalPanicService;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal panic ("myLocation" shortcut). */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /**
     * Robolectric's application, used for permissions, location, service binding and shortcuts.
     */
    private Application app;

    @Before
    public void setUp() {
        Stub.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static MyLocationActivity tap(Intent shortcut) {
        MyLocationActivity panic = Robolectric.buildActivity(MyLocationActivity.class, shortcut).setup().get();
        // The panic screen closes itself when done; the wait returns it once finishing so the
        // caller can inspect what it started.
        Flow.waitFor(panic::isFinishing, 20000);
        return panic;
    }

    @Test
    public void shortcutSendsThePanicWithTheLocationAndWithoutAUserOpensLogin() {
        ConfigControllerActivity screen = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        User2 user = Flow.login(screen, "ana@example.com", "Senha123");
        // Location allowed (as the location setting saves it) and granted; a fix known.
        user.setAllowSendLocation(true);
        // Storing the user makes the flag set above part of the saved user that the panic screen
        // reads.
        UserService.addUser(app, user);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5613);
        fix.setLongitude(-46.6565);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's simulated location becomes the manager's last known fix and is delivered
        // to registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The system binds GpsService for whoever asks.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class),
                Robolectric.buildService(GpsService.class).create().get().onBind(null));

        // This call publishes the dynamic shortcuts; the loop keeps the intent of the one with id
        // "myLocation".
        screen.showLocationNotification();
        Intent shortcut = null;
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals("myLocation")) shortcut = info.getIntent();
        }
        tap(shortcut);
        assertEquals(app.getString(R.string.panic_alert_sent), ShadowToast.getTextOfLatestToast());
        final Object[] panic = new Object[1];
        // Any answer, including an error stored as text, ends the wait; an error then fails at the
        // JsonNode cast instead of running out the limit.
        PersonalPanicService.getPersonalPanic(app, "user-1", "pp-2", new ApiCaller.ApiCallback() {
            public void onSuccess(Object result) { panic[0] = result; }
            public void onError(Object result) { panic[0] = "error " + result; }
        });
        Flow.waitFor(() -> panic[0] != null, 20000);
        // Coordinates are compared as text; path() on an absent field gives a missing node whose
        // text is empty, so a missing latitude fails here.
        assertEquals("-23.5613", ((JsonNode) panic[0]).path("latitude").asText());
        assertEquals("-46.6565", ((JsonNode) panic[0]).path("longitude").asText());

        UserService.removeUser(app);
        // With no stored user the same shortcut does not send; the screen starts the login
        // activity and finishes.
        MyLocationActivity loggedOut = tap(shortcut);
        assertEquals(AuthActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
