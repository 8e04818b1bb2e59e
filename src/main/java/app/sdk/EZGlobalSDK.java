/*
 * Static entry point that loads two native libraries when the class is first initialized. It
 * forwards init, player creation, device lookup, readiness checks and teardown to one SdkManager.
 * The constructor reuses SdkManager's stored instance, or creates one, which then registers itself
 * as that instance.
 */
package app.sdk;

import android.content.Context;

import app.log.LogUtil;
import app.sdk.bean.DeviceInfo;

public class EZGlobalSDK {
	private static SdkManager sdk;
	private static EZGlobalSDK instance;
	
	static  {
    	System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
    }
	
	
	private EZGlobalSDK() {
		// getVersion is static, so logging it before sdk is assigned is fine.
		LogUtil.info("EZGlobalSDK", "construct EZGlobalSDK, version: " + getVersion() + "");
		sdk = SdkManager.getInstance();
		if (sdk == null) {
			sdk = new SdkManager();
		}
	}

	public static synchronized EZGlobalSDK getInstance() {
		if (instance == null) {
			instance = new EZGlobalSDK();
		}
        return instance;
    }
	
	public EZPlayer createPlayer(String url, int from) {
		return sdk.createPlayer(url, from);
	}
	
	/**
	 * Clears SdkManager's state but keeps both singletons, so init can be called again on the same
	 * object.
	 */
	public void destroy() {
		sdk.release();
	}
	
	public DeviceInfo getDeviceInfo(String serial) {
		return sdk.getDevice(serial);
	}
	
	public void init(Context context, String appKey, String apiUrl, String authUrl, SdkConfig config) {
		sdk.init(context, appKey, apiUrl, authUrl, config);
	}
	
	public boolean checkReady() {
		return sdk.isReady();
	}
	
	public static String getVersion() {
		// String concatenation runs left to right, giving "v4.8.3.20180530".
		return "v" + 4  + "." + 8 + "." + 3 + "." + 20180530;
	}
}
