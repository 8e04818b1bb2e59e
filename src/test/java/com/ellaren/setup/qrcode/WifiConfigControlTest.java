/*
 * Runs several camera Wi-Fi setups at once and checks how each one ends. Each Setup gives a
 * WizardStub the SSID and password, attaches a WifiConfigControl and starts configureWifi. It
 * records onFinished(success) as the value and onFailed as null. A camera that joins must report
 * once, with no later time-out report. A silent Zowee must report false, and a silent IC3 true. A
 * setup whose activity is already finished must report nothing.
 */
package com.ellaren.setup.qrcode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ellaren.api.DeviceBrand;
import com.ellaren.chat.listener.WifiConfigCallback;
import com.ellaren.testing.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigControlTest {

    /** The Wi-Fi setup of one camera; records what it reports after onStarted. */
    private static class Setup implements WifiConfigCallback {
        /**
         * A thread-safe list, since callbacks may add to it while the test thread reads it.
         */
        final List<Boolean> finished = new CopyOnWriteArrayList<>();
        final WifiConfigControl control = new WifiConfigControl();

        Setup(Activity activity, DeviceBrand brand, String uid) {
            WizardStub wizard = new WizardStub(brand, uid);
            wizard.camera.setWifiSsid("Casa");
            wizard.camera.setWifiPassword("segredo1");
            control.attach(activity, wizard);
            control.configureWifi(activity, wizard.camera, this);
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onFailed() {
            // Null marks onFailed, so it shows up as different from onFinished(false) in the
            // lists.
            finished.add(null);
        }

        @Override
        public void onFinished(boolean success) {
            finished.add(success);
        }
    }

    /**
     * A camera that never joins times out after 31 s: Zowee as failed, IC3 as done. One that joins
     * reports once, and no time-out follows; a closed wizard hears nothing.
     */
    @Test
    public void timesOutOnceUnlessTheCameraJoins() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Activity closed = Robolectric.setupActivity(Activity.class);
        // Finished before its Setup is made, so that control starts with a closed wizard.
        closed.finish();

        Setup ic3Joins = new Setup(activity, DeviceBrand.INTELBRAS_IC3, "IC3SER0001_K7P2");
        Flow.waitFor(() -> !ic3Joins.finished.isEmpty(), 5000);
        Setup closedWizard = new Setup(closed, DeviceBrand.ZOWEE, "AB12CD34EF56GH785555");
        Setup zoweeJoins = new Setup(activity, DeviceBrand.ZOWEE, "AB12CD34EF56GH781234");
        Setup zoweeSilent = new Setup(activity, DeviceBrand.ZOWEE, "AB12CD34EF56GH785555");
        Setup ic3Silent = new Setup(activity, DeviceBrand.INTELBRAS_IC3, "IC3SER5555_K7P2");
        // 40 s leaves room for the 31 s time-out of the silent cameras.
        Flow.waitFor(() -> !zoweeSilent.finished.isEmpty() && !ic3Silent.finished.isEmpty(), 40000);
        // Idles a little longer, so a second report from a camera that already answered would
        // still show up.
        Flow.settle(200);

        assertEquals(List.of(true), ic3Joins.finished);
        assertEquals(List.of(true), zoweeJoins.finished);
        assertEquals(List.of(false), zoweeSilent.finished);
        assertEquals(List.of(true), ic3Silent.finished);
        assertEquals(List.of(), closedWizard.finished);
        // Stops the closed wizard's timers, since its setup never reported and would otherwise
        // leave them running.
        closedWizard.control.stopTimers();
    }
}
