package app.sdk;

/**
 * Config type passed through init; declares no methods.
 */
public interface SdkConfig {
}
