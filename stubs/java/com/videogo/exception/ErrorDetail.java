/* Stand-in for the vendor SDK's error description object (com.videogo.exception, not served). */
package com.videogo.exception;

/**
 * An error code with its description, as SdkManager.getError gives it.
 */
public class ErrorDetail {
    public final int errorCode;
    public final String description;

    public ErrorDetail(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
