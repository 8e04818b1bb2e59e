package com.ellaren;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

import java.io.File;

/** Starts image loads for one screen (a Glide RequestManager); see AppConfig.with. */
public class ImageLoader {

    private final RequestManager requestManager;

    public ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public ImageRequest<Drawable> load(String url) {
        return new ImageRequest<>(requestManager.load(url));
    }

    public ImageRequest<Bitmap> asBitmap() {
        return new ImageRequest<>(requestManager.asBitmap());
    }

    /** A load that only fetches the file into the disk cache. */
    public ImageRequest<File> downloadOnly() {
        return new ImageRequest<>(requestManager.downloadOnly());
    }

    public void pauseRequests() {
        requestManager.pauseRequests();
    }
}
