/*
 * Lazily creates one shared NetSdkManager under a static lock once HCNetSDK.getInstance() returns
 * non-null; until then getInstance returns null and a later call retries.
 */
package app.hikvision;

import com.hikvision.netsdk.HCNetSDK;

public class NetSdkManager {

  static Object lock = new Object();
  static NetSdkManager instance;

  private NetSdkManager(HCNetSDK sdk) {
  }

  public static NetSdkManager getInstance() {
    synchronized (lock) {
      if (instance == null) {
        HCNetSDK sdk = HCNetSDK.getInstance();
        if (sdk == null) {
          return null;
        }
        instance = new NetSdkManager(sdk);
      }
    }
    return instance;
  }

  public void flush() {
    synchronized (lock) {
      return;
    }
  }

}
