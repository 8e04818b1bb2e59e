package com.ellaren.utils.exceptions;

/** Reported when the live video of a camera fails to start. */
public class LiveVideoException extends Exception {

    public LiveVideoException(Throwable cause) {
        super(cause);
    }
}
