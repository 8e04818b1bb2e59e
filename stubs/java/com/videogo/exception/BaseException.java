/* Stand-in for the vendor SDK's checked exception (com.videogo.exception, not served). */
package com.videogo.exception;

/**
 * An SDK failure with its numeric error code.
 */
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
