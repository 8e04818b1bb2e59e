/*
 * Base for image preview pages that share one downloaded camera image and one measured image size
 * through static fields. onCreate reads the camera from the arguments, and a subclass's
 * onCreateView must assign imageView. onViewCreated then sizes the view and either starts the
 * download or shows the image that is already cached. Subclasses choose what to show by overriding
 * getBitmap, whose result refreshImage puts into imageView.
 */
package com.ellaren.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ellaren.AppConfig;
import com.ellaren.api.ImageListener;
import com.ellaren.model.Camera2;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;

public class BaseImageFragment extends Fragment {

    public ImageView imageView;
    /**
     * Shared by every instance. The loading code below only sets it while it is null.
     */
    public static Bitmap cachedBitmap;
    private static int cachedWidth;
    private static int cachedHeight;

    protected Camera2 camera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The arguments must carry the camera under "camera" whenever the bitmap still has to
            // be loaded, because onViewCreated reads its image URL.
            camera = (Camera2)getArguments().getSerializable("camera");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every layout pass, because the listener is never removed.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // the first measured size is shared by every image page
                if (cachedWidth == 0 && imageView.getWidth() != 0) {
                    cachedWidth = imageView.getWidth();
                    cachedHeight = imageView.getHeight();
                }

                // A page measured at a different width is forced to the first page's size with a
                // 48-pixel start margin. For example, with a cached size of 900x600, a view 1080
                // wide is set to 900x600.
                if (cachedWidth != 0 && cachedHeight != 0 && cachedWidth != imageView.getWidth()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cachedWidth, cachedHeight);
                    params.setMarginStart(48);
                    imageView.setLayoutParams(params);
                    imageView.refreshDrawableState();
                }
            }
        });

        if (cachedBitmap == null) {
            ViewHelper.loadBitmapWithCallback(AppConfig.with(getActivity()), camera.getDetails().getImageUrl(), com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE, new ImageListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {

                    try {
                        if (cachedBitmap == null) {
                            // Copied as a mutable bitmap. The second null check keeps the first
                            // result when several pages finish loading.
                            cachedBitmap = bitmap.copy(bitmap.getConfig(), true);
                        }
                        // refreshImage touches the view, so it is posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshImage();
                            }
                        });
                    } catch (Exception e) {
                        SentryLogger.captureWarning("DefaultFragment error to get image", e);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            refreshImage();
        }
    }

    /**
     * The part of cachedBitmap inside the box. A box starting or going past the bitmap's edges is
     * cut at them.
     */
    protected static Bitmap crop(int x, int y, int width, int height) {
        // Example: a 100x80 bitmap and crop(90, -5, 30, 20) give x 90, y 0, width 10 and height
        // 20. Width and height are never below 1.
        x = Math.max(0, Math.min(x, cachedBitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, cachedBitmap.getHeight() - 1));
        return Bitmap.createBitmap(cachedBitmap, x, y, Math.max(1, Math.min(width, cachedBitmap.getWidth() - x)), Math.max(1, Math.min(height, cachedBitmap.getHeight() - y)));
    }

    protected void refreshImage() {
        imageView.setImageBitmap(getBitmap());
    }

    public Bitmap getBitmap() {
        return null;
    }
}
