/*
 * Result and error codes for API calls. Constants given a text print as that text, which holds a
 * server message key or an exception message; the rest print as their own names.
 */
package com.ellaren.api;

public enum ResultCode {

    SUCCESS,
    BAD_REQUEST,
    UNAUTHORIZED("unauthorized"),
    UNAUTHORIZED1("RETURN_MESSAGE_TOKEN_NOT_FOUND"),
    NO_HAS_PERMISSION,
    SERVER_ERROR_CONNECTION,
    NOT_FOUND,
    ERROR_NOT_CREATED,
    RESPONSE_FALSE,
    NOT_LOGGED,
    DISABLED_FOR_USER,
    NOTHING_INTERNET,
    ERROR_DOWNLOAD("RETURN_MESSAGE_ERROR_DOWNLOAD_NO_FILE"),
    PASSWORD_ERROR_WRONG_PASS("RETURN_MESSAGE_INVALID_PASSWORD"),
    USER_NOT_FOUND("RETURN_MESSAGE_MAIL_NOT_REGISTERED"),
    USER_NOT_FOUND2("RETURN_MESSAGE_USER_NOT_FOUND"),
    EMAIL_BEING_USED("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED"),
    UNKNOWN("RETURN_MESSAGE_UNKNOWN"),
    INTERNAL_SERVER_ERROR("Internal Server Error"),
    UNKNOW_ERROR,
    ERROR_ACCESS_MAIN_THREAD("Only the original thread that created a view hierarchy can touch its views."),
    PUBLIC_CAMERA("CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA"),
    USER_NOT_HAS_ACCESS_MOBILE("RETURN_MESSAGE_USER_DOESNT_HAVE_MOBILE_ACCESS"),
    SIGNUP_DISABLED,
    RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL,
    /**
     * Named after a message key itself, so it prints that key with no separate text.
     */
    RETURN_MESSAGE_MAIL_ALREADY_REGISTERED,
    DISABLED_USER,
    GENERIC_PASSWORD_REQUIREMENTS,
    RETURN_MESSAGE_LOGIN_FAILED,
    RETURN_MESSAGE_PHONE_ALREADY_REGISTERED,
    NOTIFY_INVALID_TOKEN;

    /**
     * Null for constants declared without an argument.
     */
    public final String text;

    ResultCode(){
        text = null;
    }

    ResultCode(String text){
        this.text = text;
    }

    /**
     * Example: USER_NOT_FOUND prints RETURN_MESSAGE_MAIL_NOT_REGISTERED, while SUCCESS prints
     * SUCCESS.
     */
    @Override
    public String toString(){
        if (text != null)
            return text;
        return super.toString();
    }

}
