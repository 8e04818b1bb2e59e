/*
 * Forwards every broadcast this receiver gets, unchanged, to the one PushListener given at
 * construction. The receiver keeps no other state.
 */
package com.ellaren.domain.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each PUSH_NOTIFICATION_RECEIVER broadcast to the screen that registered it.
 */
public class PushReceiver extends BroadcastReceiver {

    public interface PushListener {
        void onPush(Intent intent);
    }

    private PushListener listener;

    public PushReceiver(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener drops broadcasts silently instead of throwing.
        if (listener != null) {
            listener.onPush(intent);
        }
    }
}
