package com.alvobex.timeline.listener;

/**
 * Progress of one timeline load. onSuccess receives the server's answer as text; onError a server
 * refusal and onFailure a transport failure. onFinish follows either outcome.
 */
public interface TimelineListener {

    void onStart();

    void onFinish();

    void onSuccess(String file);

    void onError(String error);

    void onFailure(String error);
}
