package app.config;

/**
 * STUN setting of the SDK layer. When skipInit is set, AppManager creates no STUN or CAS client.
 */
public class StunConfig {
    public static boolean skipInit = false;
}
