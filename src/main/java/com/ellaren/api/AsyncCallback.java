/*
 * Reports how an asynchronous job ended: an error with a result object, or completion.
 */
package com.ellaren.api;

public interface AsyncCallback {

    void onError(Object result);
    void onComplete();

}
