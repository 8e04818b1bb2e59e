/*
 * Preview page that shows the detected region of the shared camera image. The region depends on
 * the detail type: the plate position for "PLATE", or the first box of the first movement-area
 * result for "OBJECT_DETECTION". It is computed once, after the shared bitmap exists, and is kept
 * in cropBitmap.
 */
package com.ellaren.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ellaren.model.DetectionResult;
import com.ellaren.model.PlatePosition;
import com.solucoes.clean.R;

import java.util.List;

public class DetectionImageFragment extends BaseImageFragment {

    private Bitmap cropBitmap;

    public DetectionImageFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_complete, container, false);
        imageView = v.findViewById(R.id.image_complete);
        return v;
    }

    @Override
    public Bitmap getBitmap() {

        // Returns null until the shared image is loaded.
        if (cropBitmap == null && cachedBitmap != null) {

            int x, y, width, height = 0;
            x = y = width = height = 0;

            if (camera.getDetails().getType().equals("PLATE")) {

                PlatePosition platePosition = camera.getDetails().getPlatePosition();
                // Plate positions are passed to crop as pixel coordinates as they are, without the
                // scaling that detection boxes get.
                x = platePosition.getX();
                y = platePosition.getY();
                width = platePosition.getWidth();
                height = platePosition.getHeight();

            } else if (camera.getDetails().getType().equals("OBJECT_DETECTION")) {

                List<DetectionResult> lstResults = camera.getDetails().getMovementArea();

                if (lstResults != null) {

                    // Only the first result and its first box are used; any others are ignored.
                    List<DetectionResult.DetectionBox> lstBoxes = lstResults.get(0).getBoxes();
                    if (lstBoxes != null) {

                        DetectionResult.DetectionBox detectionBox = lstBoxes.get(0);

                        // box edges are fractions of the image size
                        x = (int)Math.round(detectionBox.getLeft() * cachedBitmap.getWidth());
                        y = (int)Math.round(detectionBox.getTop() * cachedBitmap.getHeight());
                        // Width and height are padded by 0.01 and 0.03 of the image size. For
                        // example, left 0.2 and right 0.5 on a bitmap 1000 wide give x 200 and
                        // width round(0.31 × 1000) = 310.
                        width = (int)Math.round((detectionBox.getRight() - detectionBox.getLeft() + 0.01) * cachedBitmap.getWidth());
                        height = (int)Math.round((detectionBox.getBottom() - detectionBox.getTop() + 0.03) * cachedBitmap.getHeight());

                        // Keeps the padded box inside the bitmap: x 900 with width 150 on a bitmap
                        // 1000 wide becomes width 100.
                        if (width > cachedBitmap.getWidth() - x) {
                            width = cachedBitmap.getWidth() - x;
                        }

                        if (height > cachedBitmap.getHeight() - y) {
                            height = cachedBitmap.getHeight() - y;
                        }
                    }
                }
            }

            // Width stays 0 for unknown types or when there are no results or boxes, and then the
            // full image is copied. A plate box going past the edges is cut at them.
            if (width != 0 ) {
                cropBitmap = crop(x, y, width, height);
            } else {
                cropBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
            }
        }

        return cropBitmap;
    }
}
