/*
 * Listens to the preview image request. A successful load clears the player's cached blurred
 * previewBitmap, so the next offline display is built from the new image. A failed load posts a
 * PreviewLoadRunnable to the view's thread. Both return false, so the request's normal handling
 * goes on.
 */
package com.alvobex.player;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PreviewLoadListener implements RequestListener<Drawable> {

    final EllarenPlayer player;
    /**
     * Placeholder used by PreviewLoadRunnable for ZOWEE sources; it may be null.
     */
    final Drawable fallback;

    PreviewLoadListener(EllarenPlayer player, Drawable fallback) {
        this.player = player;
        this.fallback = fallback;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        player.previewBitmap = null;
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        player.post(new PreviewLoadRunnable(this));
        return false;
    }
}
