/*
 * Preview page that shows the whole shared camera image. The first time getBitmap is called after
 * the download, it makes its own mutable copy of the shared bitmap. It returns that same copy on
 * later calls, and null before the download.
 */
package com.ellaren.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solucoes.clean.R;

public class FullImageFragment extends BaseImageFragment {

    private Bitmap fullBitmap;

    public FullImageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_complete, container, false);
        imageView = v.findViewById(R.id.image_complete);
        return v;
    }

    @Override
    public Bitmap getBitmap() {
        if (fullBitmap == null && cachedBitmap != null) {
            fullBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
        }
        return fullBitmap;
    }

}
