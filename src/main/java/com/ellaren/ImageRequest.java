/*
 * Wraps a Glide RequestBuilder so image loads are set up through this type. Each option method
 * passes its argument to the builder and wraps the builder it returns in a new ImageRequest,
 * leaving this instance's field as it was. Callers chain options and then end with into or submit,
 * which start the load and return Glide's own target or future. Options set after into or submit
 * are not part of that load.
 */
package com.ellaren;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

/** One image load being set up (a Glide RequestBuilder); each setter returns the request. */
public class ImageRequest<T> {

    /**
     * Final, so an option call never changes this wrapper; the configured builder lives in the
     * wrapper that call returns.
     */
    private final RequestBuilder<T> builder;

    public ImageRequest(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public ImageRequest<T> load(String url) {
        return new ImageRequest<>(builder.load(url));
    }

    /**
     * Glide gives the listener the failure or the loaded resource, and its boolean return says
     * whether it handled the outcome itself.
     */
    public ImageRequest<T> listener(RequestListener<T> listener) {
        return new ImageRequest<>(builder.listener(listener));
    }

    public ImageRequest<T> placeholder(Drawable drawable) {
        return new ImageRequest<>(builder.placeholder(drawable));
    }

    public ImageRequest<T> placeholder(int resourceId) {
        return new ImageRequest<>(builder.placeholder(resourceId));
    }

    public ImageRequest<T> apply(BaseRequestOptions<?> options) {
        return new ImageRequest<>(builder.apply(options));
    }

    public ImageRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return new ImageRequest<>(builder.diskCacheStrategy(strategy));
    }

    public ImageRequest<T> override(int width, int height) {
        return new ImageRequest<>(builder.override(width, height));
    }

    public ImageRequest<T> skipMemoryCache(boolean skip) {
        return new ImageRequest<>(builder.skipMemoryCache(skip));
    }

    public ImageRequest<T> dontAnimate() {
        return new ImageRequest<>(builder.dontAnimate());
    }

    public ImageRequest<T> transition(TransitionOptions<?, ? super T> options) {
        return new ImageRequest<>(builder.transition(options));
    }

    /**
     * Glide requires this call on the main thread; the returned target can be used to clear the
     * load when the view is reused.
     */
    public ViewTarget<ImageView, T> into(ImageView view) {
        return builder.into(view);
    }

    public <Y extends Target<T>> Y into(Y target) {
        return builder.into(target);
    }

    /**
     * The future's get blocks until the load finishes or fails, so it must not be called on the
     * main thread.
     */
    public FutureTarget<T> submit() {
        return builder.submit();
    }
}
