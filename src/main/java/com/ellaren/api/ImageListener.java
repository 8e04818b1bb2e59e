/*
 * Callback for an image load that either delivers a Bitmap or is cancelled.
 */
package com.ellaren.api;

import android.graphics.Bitmap;

public interface ImageListener {

    void onImageLoaded(Bitmap logo);
    void onCancel();


}
