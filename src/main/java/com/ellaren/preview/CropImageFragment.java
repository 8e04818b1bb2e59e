/*
 * Preview page that shows the part of the shared camera image inside the camera's car box, or a
 * full copy when there is no box. The result is computed once, on the first getBitmap call after
 * the shared bitmap exists, and is kept in croppedBitmap.
 */
package com.ellaren.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ellaren.model.BoundingBox;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

public class CropImageFragment extends BaseImageFragment {

    private Bitmap croppedBitmap;


    public CropImageFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_complete, container, false);
        imageView = v.findViewById(R.id.image_complete);
        return v;
    }


    @Override
    public Bitmap getBitmap() {
        int x, y, width, height = 0;
        x = y = width = height = 0;

        // If reading the box fails, the error is logged and all four values stay 0, which falls
        // back to the full image.
        try {
            BoundingBox boundingBox = camera.getDetails().getCarPosition();
            if (boundingBox != null) {
                x = boundingBox.getX();
                y = boundingBox.getY();
                width = boundingBox.getWidth();
                height = boundingBox.getHeight();
            }

        } catch (Exception ex) {
            SentryLogger.captureWarning("error to get positions plate", ex);
        }
        
        // Before the shared image has loaded, this returns null.
        if (croppedBitmap == null && cachedBitmap != null) {
            // A width of 0 means there is no box. A box going past the bitmap's edges is cut at
            // them.
            if (width != 0 ) {
                croppedBitmap = crop(x, y, width, height);
            } else {
                croppedBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
            }
        }

        return croppedBitmap;
    }
}
