/*
 * Runs on the view's thread after a load failure. For non-ZOWEE sources it blurs the current
 * preview bitmap once, caches it in previewBitmap and shows it. ZOWEE sources get the unblurred
 * fallback drawable instead.
 */
package com.alvobex.player;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shows a fallback preview after the preview image failed to load.
 */
class PreviewLoadRunnable implements Runnable {

    final PreviewLoadListener listener;

    PreviewLoadRunnable(PreviewLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Reads cameraConfig without a null check, so the player must be configured before a
        // preview load fails.
        if (listener.player.cameraConfig.getSourceType() != com.alvobex.controller.PlayerConfig.SourceType.ZOWEE) {
            if (listener.player.previewBitmap == null) {
                Drawable drawable = listener.player.previewImage.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    listener.player.previewBitmap = listener.player.blurBitmap(((BitmapDrawable) drawable).getBitmap());
                }
            }

            // blurBitmap returns null when blurring fails, and the current image then stays.
            if (listener.player.previewBitmap != null)
                listener.player.previewImage.setImageBitmap(listener.player.previewBitmap);
        } else {
            // A null fallback leaves the image as it is.
            if (listener.fallback != null) {
                listener.player.previewImage.setImageDrawable(listener.fallback);
            }
        }
    }
}
