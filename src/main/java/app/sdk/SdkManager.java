/*
 * Holds SDK-wide state. The static fields keep the application, the platform type and the SDK
 * name; each instance keeps the client, a ready flag and devices cached by serial. init stores the
 * context, builds the client from the key and URLs, creates AppManager, then sets ready. release
 * clears the client, the devices and ready, and resets the platform type, but keeps application
 * and sdkName. getInstance returns the object built most recently, and null until one is built.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;

import app.error.ErrorCodeHelper;
import app.error.ErrorInfo;
import app.log.LogUtil;
import app.manager.AppManager;
import app.sdk.bean.DeviceInfo;
import app.sdk.bean.SdkClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkManager {
    public static Application application = null;
    private static PlatformType platformType = PlatformType.EZPlatformTypeNULL;
    private static String sdkName = "";
    private static SdkManager instance;
    private SdkClient client;
    private boolean ready = false;
    /**
     * Insertion order is kept, so getDeviceList lists serials in the order each was first looked
     * up.
     */
    private final Map<String, DeviceInfo> devices = new LinkedHashMap<>();

    /**
     * Created by EZGlobalSDK; the new manager becomes the stored instance.
     */
    SdkManager() {
        instance = this;
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String apiUrl, String authUrl, SdkConfig config) {
        // application is set first: AppManager reads it while it is created.
        application = (Application) context.getApplicationContext();
        platformType = PlatformType.EZPlatformTypeGLOBALSDK;
        sdkName = "EZGlobalSDK";
        this.client = new SdkClient(appKey, apiUrl, authUrl);
        AppManager.getInstance();
        // Set only after AppManager is built; if that constructor throws, ready stays false.
        this.ready = true;
        LogUtil.info("SdkManager", "init " + sdkName + " " + getVersion() + ", platform " + platformType.getPlatformType());
    }

    /**
     * from is only logged; url goes to the player's liveStream through setUrl.
     */
    public EZPlayer createPlayer(String url, int from) {
        LogUtil.info("SdkManager", "createPlayer from " + from);
        EZPlayer player = new EZPlayer();
        player.setUrl(url);
        return player;
    }


    public String getVersion() {
        return EZGlobalSDK.getVersion();
    }

    public boolean isReady() {
        return this.ready;
    }

    public com.videogo.exception.ErrorDetail getError(String codeText) {
        // The code arrives as text; text that is not a number gives code -1.
        int code;
        try {
            code = Integer.parseInt(codeText);
        } catch (NumberFormatException e) {
            code = -1;
        }
        // For example, "12" looks up code 12, while "abc" looks up -1.
        ErrorInfo info = ErrorCodeHelper.getErrorInfo(ErrorCodeHelper.MODULE_SDK, code);
        return new com.videogo.exception.ErrorDetail(info.errorCode, info.description);
    }

    /**
     * With client null, AppManager.getClient's fallback also returns null until init runs again.
     */
    public void release() {
        this.ready = false;
        this.client = null;
        this.devices.clear();
        platformType = PlatformType.EZPlatformTypeNULL;
    }



    public SdkClient getClient() {
        return this.client;
    }



    public List<String> getDeviceList() {
        // Returns a copy, so changing the list does not change the cache.
        return new ArrayList<>(this.devices.keySet());
    }

    public DeviceInfo getDevice(String serial) {
        // A serial seen for the first time is added to the device list.
        DeviceInfo device = this.devices.get(serial);
        if (device == null) {
            device = new DeviceInfo(serial);
            this.devices.put(serial, device);
        }
        return device;
    }

}
