package com.ellaren.api;

import com.ellaren.presentation.listener.BaseListener;

/**
 * Status action callback. ActionListener adds a confirm and cancel pair.
 */
public interface StatusListener extends BaseListener {

    void onAction();

    interface ActionListener extends BaseListener {

        void onConfirm();
        void onCancel();

    }
}
