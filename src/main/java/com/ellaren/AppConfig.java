package com.ellaren;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Entry point of the image loads: the ImageLoader tied to a screen or context. */
public final class AppConfig {

    private AppConfig() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }
}
