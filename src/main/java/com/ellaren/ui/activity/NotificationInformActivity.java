package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.model.Camera2;
import com.ellaren.preview.BaseImageFragment;
import com.ellaren.preview.CropImageFragment;
import com.ellaren.preview.DetectionImageFragment;
import com.ellaren.preview.FullImageFragment;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture of a camera's last AI detection ("MYEASYCAMDEVICE" extra) in swipeable pages:
 * the whole image, then the vehicle for a plate, then the plate or the detected object. Closing it
 * returns to the player, which waits for request 1005.
 */
public class NotificationInformActivity extends WhitelabelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_inform);

        Camera2 camera = (Camera2) getIntent().getSerializableExtra("MYEASYCAMDEVICE");
        if (camera == null || camera.getDetails() == null) {
            finish();
            return;
        }

        // The image pages share one static download; a new event must not show the last one.
        BaseImageFragment.cachedBitmap = null;

        final List<Fragment> pages = new ArrayList<>();
        pages.add(page(new FullImageFragment(), camera));
        if ("PLATE".equals(camera.getDetails().getType())) {
            pages.add(page(new CropImageFragment(), camera));
        }
        pages.add(page(new DetectionImageFragment(), camera));

        ViewPager pager = findViewById(R.id.pager_images);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        findViewById(R.id.btn_close_inform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static Fragment page(Fragment fragment, Camera2 camera) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("camera", camera);
        fragment.setArguments(arguments);
        return fragment;
    }
}
