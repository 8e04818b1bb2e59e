/*
 * SDK platform in use, each constant holding a fixed integer: 0, 1 or 2.
 */
package app.sdk;

public enum PlatformType {
    /**
     * SdkManager.init sets EZPlatformTypeGLOBALSDK (2) and release sets it back to
     * EZPlatformTypeNULL (0).
     */
    EZPlatformTypeNULL(0), EZPlatformTypeOPENSDK(1), EZPlatformTypeGLOBALSDK(2);
    private int platformType;

    private PlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getPlatformType() {
        return this.platformType;
    }
}
