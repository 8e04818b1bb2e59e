package com.ellaren.utils.exceptions;

/** An exception reported to SentryLogger, optionally wrapping the error that caused it. */
public class SentryException extends Exception {

    public SentryException() {
        super();
    }

    public SentryException(Throwable cause) {
        super(cause);
    }
}
