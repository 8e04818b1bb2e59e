package com.ellaren.ui.view.sheet;

/**
 * Events of a sheet message: shown, dismissed, and the progress (0..1) of a drag towards
 * dismissal.
 */
public interface MessageListener {

    void onShown();

    void onDismiss();

    void onProgress(float progress);
}
