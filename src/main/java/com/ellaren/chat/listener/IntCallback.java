/*
 * Delivers an int through onValue; nested ResultCallback2 delivers a CameraSummary.
 */
package com.ellaren.chat.listener;

import com.ellaren.model.CameraSummary;

public interface IntCallback {

    void onValue(int value);

    interface ResultCallback2 {

        void onResult(CameraSummary summary);
    }

}
