package app.sdk;

import android.app.Application;
import android.content.Context;

import app.sdk.bean.DeviceInfo;
import app.sdk.bean.SdkClient;

import java.util.List;

/**
 * Static holder of the application and platform state read by AppManager and EZGlobalSDK.
 */
public class SdkManager {
    public static Application application = null;
    /**
     * Starts at EZPlatformTypeNULL, whose code is 0.
     */
    private static PlatformType platformType = PlatformType.EZPlatformTypeNULL;
    private static String sdkName = "";
    private static SdkManager instance;


    /**
     * Returns the stored instance as is, without creating one, so callers get null until it is
     * assigned.
     */
    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context paramContext, String paramString1, String paramString2, String paramString3, SdkConfig paramSdkConfig) {
        throw null;
    }

    public EZPlayer createPlayer(String paramString, int paramInt) {
        throw null;
    }


    public String getVersion() {
        throw null;
    }

    public boolean isReady() {
        throw null;
    }

    public com.videogo.exception.a getError(String paramString) {
        throw null;
    }

    public void release() {
        throw null;
    }



    public SdkClient getClient() {
        throw null;
    }



    public List<String> getDeviceList() {
        throw null;
    }

    public DeviceInfo getDevice(String paramString) {
        throw null;
    }

}
