/*
 * Robolectric tests for the mosaic list and the camera grid it opens. open() goes through the
 * settings menu row to the Mosaic screen. The first test waits for the stubbed dashboards, checks
 * that a refresh under the shared load guard stops its spinner, filters the list by search, opens
 * a mosaic in MosaicActivity, and checks its cells and the player it starts for a camera. The
 * second test makes the dashboards request fail and checks the empty-list message. setUp and
 * tearDown reset the stub and the load guard, which is app-wide state that outlives each activity.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.fragment.MosaicFragment;
import com.ellaren.model.Camera2;
import com.ellaren.model.DashboardSection;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The mosaics (dashboards), opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class MosaicTest {

    /**
     * Kept in a field so that tearDown can stop the grid's players even when an assertion fails
     * first; only the first test sets it.
     */
    private ActivityController<MosaicActivity> grid;

    @Before
    public void setUp() {
        Stub.reset();
        // The list's load guard is shared app state; a test before may have left it taken.
        Utils.clickButtonReleased(0, "MosaicTest");
        // Lets queued main-thread work from the release run before the login.
        Flow.settle(20);
        // A throwaway activity is set up only to give the login a context.
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), "ana@example.com", "Senha123");
    }

    @After
    public void tearDown() {
        // Leaving the grid stops its HLS players.
        if (grid != null) grid.pause().stop().destroy();
        // The list's load guard is released after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Taps the settings menu's mosaic row and opens the screen it starts. */
    private static Mosaic open() {
        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        // Menu row 1 is the mosaic entry; SettingsUserTest.row finds the row view.
        SettingsUserTest.row(menu, 1).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The recorded intent must target Mosaic and is then relaunched as a running activity.
        assertEquals(Mosaic.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Mosaic.class, next).setup().get();
    }

    /**
     * Depth-first search that returns the root itself if it matches, otherwise the first match in
     * child order, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsSearchesAndOpensMosaics() {
        Mosaic mosaic = open();
        RecyclerView list = mosaic.findViewById(R.id.recycler_default);
        // The list is ready once the dashboard named "Loja e recepção" appears on screen.
        Flow.waitFor(() -> Screen.shows(mosaic, "Loja e recepção"), 10000);
        SwipeRefreshLayout refresh = mosaic.findViewById(R.id.swipe_refresh);
        assertFalse(refresh.isRefreshing());
        // A swipe while the last load's guard is still held loads nothing and stops its spinner.
        refresh.setRefreshing(true);
        ((MosaicFragment) mosaic.getSupportFragmentManager().findFragmentById(R.id.mosaic_container)).onRefresh();
        assertFalse(refresh.isRefreshing());

        Toolbar actionBar = find(mosaic.getWindow().getDecorView(), Toolbar.class);
        // The search box is the action view of the toolbar menu's first item.
        SearchView search = (SearchView) actionBar.getMenu().getItem(0).getActionView();
        // Submitting "garagem" matches no mosaic, so the adapter empties and the empty view shows;
        // "RECEP" in capitals then matches "Loja e recepção", so the filter ignores case and
        // matches inside names.
        search.setQuery("garagem", true);
        Flow.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(View.VISIBLE, mosaic.findViewById(R.id.empty_view).getVisibility());
        search.setQuery("RECEP", true);
        Flow.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);

        // Settling lets the filtered row bind so that position 0 has a view holder.
        Flow.settle(50);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(mosaic).getNextStartedActivityForResult().intent;
        assertEquals(MosaicActivity.class.getName(), intent.getComponent().getClassName());
        // The opened section carries the mosaic's two cameras, and the user is passed alongside.
        DashboardSection section = (DashboardSection) intent.getSerializableExtra("MOSAIC_ITEM");
        assertEquals(2, section.getCameras().size());
        assertNotNull(intent.getSerializableExtra("USER"));

        grid = Robolectric.buildActivity(MosaicActivity.class, intent).setup();
        MosaicActivity player = grid.get();
        GridLayout cells = player.findViewById(R.id.grid_mosaic);
        // The grid holds one cell per camera in the section.
        assertEquals(2, cells.getChildCount());
        assertEquals("Recepção", ((TextView) cells.getChildAt(0).findViewById(R.id.txt_mosaic_camera)).getText().toString());
        // HLS plays in the grid; the RTSP camera shows its name only.
        assertNotNull(((PlayerView) cells.getChildAt(0).findViewById(R.id.player_mosaic_camera)).getPlayer());
        assertNull(((PlayerView) cells.getChildAt(1).findViewById(R.id.player_mosaic_camera)).getPlayer());
        // The second cell, the RTSP camera, opens the full player for camera 13.
        cells.getChildAt(1).performClick();
        Intent camera = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(13, ((Camera2) camera.getSerializableExtra("MYEASYCAMDEVICE")).getId());
    }

    @Test
    public void spinnerStopsAfterAnError() {
        // The dashboards request fails with status 502; the screen must still end its spinner and
        // show the empty-list text.
        Stub.failNext("/api/mobile/dashboards", 502);
        Mosaic mosaic = open();
        SwipeRefreshLayout refresh = mosaic.findViewById(R.id.swipe_refresh);
        Flow.waitFor(() -> !refresh.isRefreshing(), 10000);
        assertEquals(mosaic.getString(R.string.dashboard_empty_list), ((TextView) mosaic.findViewById(R.id.empty_view)).getText().toString());
        assertEquals(View.VISIBLE, mosaic.findViewById(R.id.empty_view).getVisibility());
    }
}
