/*
 * configureWifi starts the brand's provisioning with the camera's SSID and password and arms a
 * 31-second timeout; for Zowee a timer also polls ZoweeRegistration.isConfigured, and for IC3 the
 * SDK's onComplete reports completion. Whichever of poll, completion or timeout first gets true
 * from stopTimers reports through callback.onFinished; the others find the timers gone and stay
 * silent. onStarted is called at the end unless an early failure already returned through
 * onFailed.
 */
package com.ellaren.setup.qrcode;

import android.app.Activity;

import com.ellaren.chat.listener.WifiConfigCallback;
import com.ellaren.chat.setup.control.SetupControl;
import com.ellaren.model.Camera2;
import com.ellaren.api.DeviceBrand;
import com.ellaren.util.SentryLogger;

import sdk.ic3.FactoryChecker;
import sdk.ic3.Ic3Device;
import sdk.ic3.Ic3WifiConfig;
import sdk.ic3.listener.WifiConfigListener;
import sdk.zowee.ZoweeRegistration;
import sdk.zowee.ZoweeWifiConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends Wi-Fi credentials to the camera. Only the Zowee path polls for completion; both paths
 * time out.
 */
public class WifiConfigControl extends SetupControl {
    /**
     * Null whenever not running; stopTimers relies on that to let only one path report.
     */
    protected Timer timeoutTimer, wifiCheckTimer;
    private Camera2 camera;
    WifiConfigCallback callback;
    private ZoweeRegistration zoweeSession;

    public WifiConfigControl() {
    }

    /**
     * The Zowee path treats a missing native library (UnsatisfiedLinkError) as onFailed; the IC3
     * path needs a UID that FactoryChecker recognizes. Any other brand starts nothing but still
     * gets onStarted.
     */
    public void configureWifi(Activity context, final Camera2 camera, final WifiConfigCallback callback) {
        this.camera = camera;
        this.callback = callback;
        if (getDeviceBrand()  == DeviceBrand.ZOWEE) {
            try {
                ZoweeWifiConfig.start(camera.getWifiSsid(), camera.getWifiPassword());
            } catch (UnsatisfiedLinkError e) {
                SentryLogger.logErrorWithMessage(e, "configureWifi");
                callback.onFailed();
                return;
            }
            startWifiCheck();
            scheduleTimeout();
        } else if (getDeviceBrand()  == DeviceBrand.INTELBRAS_IC3) {
            Ic3Device device = FactoryChecker.check(camera.getUid());
            if (device == null) {
                callback.onFailed();
                return;
            }
            // Armed before the IC3 start so a timer exists when onComplete calls stopTimers; with
            // no timer it would return false and the completion would go unreported.
            scheduleTimeout();
            Ic3WifiConfig.start(context, device.getId(), camera.getWifiSsid(), camera.getWifiPassword(), new WifiConfigListener() {
                @Override
                public void onComplete() {
                    if (stopTimers()) {
                        callback.onFinished(true);
                    }
                }
            });
        }
        callback.onStarted();

    }

    /**
     * First poll after 2 s, then every 10 s, so polls at 2, 12 and 22 s come before the 31 s
     * timeout. The session is created on the first poll; an exception ends the flow with
     * onFinished(false).
     */
    private void startWifiCheck() {
        wifiCheckTimer = new Timer();
        wifiCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    boolean status = false;
                    if (getDeviceBrand()  == DeviceBrand.ZOWEE) {
                        if (zoweeSession == null) {
                            zoweeSession = new ZoweeRegistration();
                        }
                        status = zoweeSession.isConfigured(camera.getUid());
                    }
                    // stopTimers runs only once configured, so negative polls leave both timers
                    // running.
                    if (status && stopTimers()) {
                        callback.onFinished(true);
                    }
                } catch (Exception e) {
                    SentryLogger.logErrorWithMessage(e, "checkConfigure wifi");
                    if (stopTimers()) {
                        callback.onFinished(false);
                    }
                }
            }
        }, 2000, 10000);
    }

    /**
     * The SDK stop always runs. The return value is true only if at least one timer was still
     * active, so of the timer threads that race here only the first reports an outcome.
     */
    protected synchronized boolean stopTimers() {
        if (getDeviceBrand()  == DeviceBrand.ZOWEE) {
            ZoweeWifiConfig.stop();
            ZoweeWifiConfig.release();
        } else if (getDeviceBrand() == DeviceBrand.INTELBRAS_IC3) {
            Ic3WifiConfig.stop();
        }
        if (timeoutTimer == null && wifiCheckTimer == null) {
            return false;
        } else {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (wifiCheckTimer != null) {
                wifiCheckTimer.cancel();
            }
            timeoutTimer = null;
            wifiCheckTimer = null;
            return true;
        }
    }

    /**
     * Fires after 31 s only if the activity is present and not finishing; otherwise nothing stops
     * the SDK or reports. For IC3 a timeout reports onFinished(true), for Zowee onFinished(false).
     */
    public void scheduleTimeout() {
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (!stopTimers()) return;
                    if (getDeviceBrand()  == DeviceBrand.ZOWEE) {
                        ZoweeWifiConfig.stop();
                        ZoweeWifiConfig.release();
                    } else if (getDeviceBrand() == DeviceBrand.INTELBRAS_IC3) {
                        Ic3WifiConfig.stop();
                        callback.onFinished(true);
                        return;
                    }
                    callback.onFinished(false);
                }
            }
        }, 31000);
    }
}
