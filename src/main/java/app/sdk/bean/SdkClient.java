package app.sdk.bean;

/**
 * The client identity the SDK was initialised with: the app key and the two server addresses
 * given to SdkManager.init.
 */
public class SdkClient {
    public String appKey;
    public String apiUrl;
    public String authUrl;

    public SdkClient(String appKey, String apiUrl, String authUrl) {
        this.appKey = appKey;
        this.apiUrl = apiUrl;
        this.authUrl = authUrl;
    }
}
