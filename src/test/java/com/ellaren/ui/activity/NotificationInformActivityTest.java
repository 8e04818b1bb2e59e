/*
 * A Robolectric test in which a PLATE push intent opens the player, which starts
 * NotificationInformActivity. The test relaunches that screen and checks that its three-page pager
 * shows the whole picture, the car crop and the plate image at their expected pixel sizes, then
 * closes it. shown() finds a fragment of a page class and returns the bitmap in its image view, so
 * waits can poll until each image has loaded.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.preview.BaseImageFragment;
import com.ellaren.preview.CropImageFragment;
import com.ellaren.preview.DetectionImageFragment;
import com.ellaren.preview.FullImageFragment;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job: a camera opened from a plate alert shows the alert's picture, the car and the plate. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInformActivityTest {

    /**
     * Context for login and for the push intent; a new one is built before each test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Resetting the backend and logging in gives each test the same alert and user.
        Backend.reset();
        host = Robolectric.setupActivity(Activity.class);
        Flow.login(host, "ana@example.com", "Senha123");
    }

    /**
     * Returns null while no fragment of that class has an image view or its drawable is not a
     * bitmap, which lets callers wait for loading to finish.
     */
    private static Bitmap shown(NotificationInformActivity activity, Class<? extends BaseImageFragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && ((BaseImageFragment) fragment).imageView != null) {
                Drawable drawable = ((BaseImageFragment) fragment).imageView.getDrawable();
                return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            }
        }
        return null;
    }

    @Test
    public void showsPlateAlertImages() {
        // The push of the plate alert of camera 13 ("Loja"), as its notification opens the player.
        Intent push = new Intent(host, PlayerEasyCamActivity.class).putExtra("type", "PLATE")
                .putExtra("id", "13").putExtra("title", "Loja").putExtra("factory", "UNKNOW")
                .putExtra("streamName", "loja").putExtra("streamUrl", "rtsp://video-portal.example:8554/loja")
                .putExtra("isP2P", "false").putExtra("userId", "1");
        // The extras are all strings, in the form a push notification's data delivers them to the
        // player.
        ActivityController<PlayerEasyCamActivity> player = Robolectric.buildActivity(PlayerEasyCamActivity.class, push).setup();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that the player starts once it has
        // read the alert.
        Flow.waitFor(() -> (next[0] = shadowOf(player.get()).getNextStartedActivity()) != null, 10000);
        assertEquals(NotificationInformActivity.class.getName(), next[0].getComponent().getClassName());

        ActivityController<NotificationInformActivity> controller = Robolectric.buildActivity(NotificationInformActivity.class, next[0]).setup();
        NotificationInformActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager_images);
        assertEquals(3, pager.getAdapter().getCount());
        // The whole 1280x720 picture, the car's box (420x300) and the plate's corners (112x40).
        Flow.waitFor(() -> shown(activity, FullImageFragment.class) != null, 10000);
        assertEquals(1280, shown(activity, FullImageFragment.class).getWidth());
        assertEquals(720, shown(activity, FullImageFragment.class).getHeight());
        Flow.waitFor(() -> shown(activity, CropImageFragment.class) != null, 10000);
        assertEquals(420, shown(activity, CropImageFragment.class).getWidth());
        assertEquals(300, shown(activity, CropImageFragment.class).getHeight());
        // Without smooth scrolling the page switch takes effect at once.
        pager.setCurrentItem(2, false);
        Flow.waitFor(() -> shown(activity, DetectionImageFragment.class) != null, 10000);
        assertEquals(112, shown(activity, DetectionImageFragment.class).getWidth());
        assertEquals(40, shown(activity, DetectionImageFragment.class).getHeight());

        // The close button finishes the screen directly.
        activity.findViewById(R.id.btn_close_inform).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // The player is torn down after the inform screen.
        player.pause().stop().destroy();
    }
}
