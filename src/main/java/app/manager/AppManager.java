/*
 * Sets up the native STUN and CAS clients and the stream client's logging once per process, and
 * keeps a device-info record holding the phone model. The constructor runs the STUN setup unless
 * StunConfig.skipInit is set. It then turns stream-client log printing on or off from
 * DebugConfig.debug and installs a log callback whose body is empty. It reads
 * SdkManager.application, so SdkManager.init must store the context before the first getInstance
 * call. getClient prefers this object's own client and otherwise falls back to SdkManager's
 * client.
 */
package app.manager;

import android.os.Build;

import app.config.DebugConfig;
import app.config.StunConfig;
import app.melralor.params.StringParams;
import app.log.LogUtil;
import app.sdk.SdkManager;
import app.sdk.bean.SdkClient;

import com.oblatix.stream.EZStreamClientManager;
import com.hik.CASClient.CASClient;
import com.hik.stunclient.StunClient;

public class AppManager {
    private static AppManager instance;
    private volatile SdkClient client = null;
    private StringParams deviceInfo;
    private StunClient stunClient = null;
    private int state = -1;
    private String version = "";

    /**
     * Dereferences SdkManager.application directly, so building this before a context is stored
     * throws NullPointerException.
     */
    private AppManager() {
        if (!StunConfig.skipInit) {
            this.stunClient = StunClient.getInstance();
            CASClient.getInstance();
            initStun();
        }
    	EZStreamClientManager.create(SdkManager.application.getApplicationContext()).setLogPrintEnable(DebugConfig.debug);
        EZStreamClientManager.create(SdkManager.application.getApplicationContext()).setLogCallback(new EZStreamClientManager.LogCallback() {
            @Override
            public void onLog(int level, String msg) {
            }
        });
        this.deviceInfo = new StringParams();
        this.deviceInfo.extra = Build.MODEL;
    }

    /**
     * The static synchronized method and the inner block both lock AppManager.class; the lock is
     * reentrant, so the nested block costs nothing, and at most one instance is built.
     */
    public static synchronized AppManager getInstance() {
        AppManager appManager;
        synchronized (AppManager.class) {
            if (instance == null) {
                instance = new AppManager();
            }
            appManager = instance;
        }
        return appManager;
    }

    /**
     * The fallback is SdkManager's client, which is null before SdkManager.init and after release.
     */
    public SdkClient getClient() {
        SdkClient client;
        synchronized (this) {
            if (this.client != null) {
                client = this.client;
            } else {
                client = SdkManager.getInstance().getClient();
            }
        }
        return client;
    }

    /**
     * Two separate try blocks let stunInit still run when the logging or crash-report native call
     * is missing; each UnsatisfiedLinkError is only logged.
     */
    public void initStun() {
        try {
            if (DebugConfig.debug) {
                StunClient.getInstance().setLogPrint(true);
            } else {
                StunClient.getInstance().initCrashReport();
            }
        } catch (UnsatisfiedLinkError e) {
            LogUtil.printErrStackTrace("AppManager", e.fillInStackTrace());
        }
        try {
            StunClient.getInstance().stunInit();
        } catch (UnsatisfiedLinkError e2) {
            LogUtil.printErrStackTrace("AppManager", e2.fillInStackTrace());
        }
    }
}
