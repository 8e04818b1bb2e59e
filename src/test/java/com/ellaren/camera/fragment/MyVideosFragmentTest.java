/*
 * Tests the videos tab of the home screen by opening it for an account and waiting until the
 * RecyclerView's adapter reports the expected number of rows. Titles are then read from laid-out
 * rows. Rows are reached only through row(), which forces a measure and layout pass so that view
 * holders exist; titles() calls it once per adapter position. The tests cover a refresh after a
 * rename made elsewhere, toolbar search, deleting after a long press and a confirmation dialog,
 * and the adapter's filter used on its own. Every test runs after Backend.reset(), because these
 * tests rename and delete recordings on the shared backend.
 */
package com.ellaren.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.data.VideoService;
import com.ellaren.dialog.ConfirmationDialog;
import com.ellaren.model.Video;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Home;
import com.ellaren.testing.UserClient;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.adapter.video.VideoBigAdapter;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The videos tab of the home screen: listing, searching and deleting recordings. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosFragmentTest {

    /**
     * The recordings list as the backend serves it; the delete test reads it through a separate
     * client to check that the deletion reached the server and not only this screen.
     */
    private static final String RECORDS = "https://tenant.video-platform.example/api/mobile/myrecords";

    @Before
    public void setUp() {
        // One test deletes recording 500 and another renames 502, so without this reset the row
        // counts and titles that later tests expect would depend on the order the tests run in.
        Backend.reset();
    }

    /** Lays the list out tall enough to hold every row; returns the row at position. */
    static View row(RecyclerView list, int position) {
        // Measuring at an exact 1080 by 20000 size and then laying out makes the list bind a
        // holder for each row that fits in that height; if a position had no holder,
        // findViewHolderForAdapterPosition would return null and reading itemView would throw
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the adapter's current item count, so once a search filter is applied it lists only the
     * filtered rows, in adapter order; it re-lays out the list for every position.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.txt_video_title)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView openList(String email, String password, int rows) {
        BaseActivity home = Home.open(email, password, 0).get();
        RecyclerView list = home.findViewById(R.id.recycler_view_my_videos);
        // The adapter is null until the fragment sets it, hence the null check; the wait ends only
        // when the count equals rows exactly, and it gives up after 10000 ms.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 10000);
        return list;
    }

    @Test
    public void listsStoredRowsThenTheBackendsAndSearchesByTitle() {
        // The first account starts with four recordings, and the list shows them in the order
        // asserted on the next line.
        RecyclerView list = openList("ana@example.com", "Senha123", 4);
        assertEquals(Arrays.asList("Timelapse Portão 03/05", "Entrega na recepção", "Timelapse Portão 02/05", "Timelapse Portão 01/05"), titles(list));

        // Renamed on another phone; the home screen opens again on the remembered videos tab.
        new UserClient("ana@example.com", "Senha123").call("PUT", "https://tenant.video-platform.example/api/mobile/cameras/record/502", "{\"title\":\"Entrega da tarde\"}");
        // Only create and start are run, not resume, so the next assertion sees the rows drawn
        // from what is stored on the device before any refresh; the old title must still be there
        // at that point.
        ActivityController<BaseActivity> again = Robolectric.buildActivity(BaseActivity.class).create().start();
        RecyclerView shown = again.get().findViewById(R.id.recycler_view_my_videos);
        assertTrue(titles(shown).contains("Entrega na recepção"));
        again.resume().visible();
        // Position 1 holds the recording renamed through the backend; its new title appears only
        // after resume, which is what separates stored rows from the backend's rows.
        Flow.waitFor(() -> "Entrega da tarde".equals(titles(shown).get(1)), 10000);

        Toolbar toolbar = again.get().findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's search item; setQuery with submit set
        // to true applies the query to the list.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Portão", true);
        // Three of the four titles contain the word searched for, so the delivery recording drops
        // out and the count falls from 4 to 3.
        Flow.waitFor(() -> shown.getAdapter().getItemCount() == 3, 5000);
        assertEquals(Arrays.asList("Timelapse Portão 03/05", "Timelapse Portão 02/05", "Timelapse Portão 01/05"), titles(shown));
    }

    @Test
    public void saysSoWhenThereAreNoRecordings() {
        RecyclerView list = openList("bruno@example.com", "Senha456", 0);
        // The empty view is not a sibling of the list; it lives two parents up, in the fragment's
        // own layout.
        TextView empty = ((View) list.getParent().getParent()).findViewById(R.id.empty_view);
        // The empty text is set only after loading finishes, so the test waits until it equals the
        // none_my_videos string rather than reading it at once.
        Flow.waitFor(() -> list.getContext().getString(R.string.none_my_videos).equals(empty.getText().toString()), 10000);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void deletesRecordingAfterConfirmation() {
        RecyclerView list = openList("ana@example.com", "Senha123", 4);
        BaseActivity home = (BaseActivity) list.getContext();
        // The confirmation dialog is looked up by a tag equal to its class name, and null means no
        // dialog was shown.
        String tag = ConfirmationDialog.class.getName();
        // A recording still processing (503) cannot be deleted.
        row(list, 0).performLongClick();
        // The short settle lets any pending fragment transaction run, so the null check that
        // follows does prove that no dialog opened.
        Flow.settle(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(tag));

        // Row 3 is the last row; the later checks show it is recording 500.
        row(list, 3).performLongClick();
        Flow.settle(100);
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals("Confirma exclusão?", ((TextView) confirm.getDialog().findViewById(R.id.title_dialog)).getText().toString());
        // Confirming starts the delete, and the wait that follows passes once the list has gone
        // from 4 rows to 3.
        confirm.getDialog().findViewById(R.id.confirm_dialog).performClick();
        Flow.waitFor(() -> list.getAdapter().getItemCount() == 3, 10000);

        assertEquals(Arrays.asList("Timelapse Portão 03/05", "Entrega na recepção", "Timelapse Portão 02/05"), titles(list));
        // A fresh client reading the backend's list must no longer find id 500 in the JSON it
        // returns.
        assertFalse(new UserClient("ana@example.com", "Senha123").call("GET", RECORDS, null).contains("\"id\":500"));
        List<Integer> stored = new ArrayList<>();
        // The recordings kept on the device through VideoService must lose 500 too; they are
        // sorted before the comparison because the order they come back in is not part of the
        // check.
        for (Video video : VideoService.getVideos(home)) {
            stored.add(video.getId());
        }
        Collections.sort(stored);
        assertEquals(Arrays.asList(501, 502, 503), stored);
        // The player no longer offers it among the daily timelapses.
        row(list, 2).performClick();
        // getNextStartedActivity returns the intent the row click started; after the deletion its
        // listTimelapse extra holds a single entry.
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(1, ((List<?>) watch.getSerializableExtra("listTimelapse")).size());
    }

    @Test
    public void searchMatchesTitlesCaseSensitivelyAndAnEmptyQueryShowsAll() {
        ArrayList<Video> videos = new ArrayList<>();
        for (String title : new String[]{"Timelapse Portão 01/05", "Entrega na recepção", "Portão aberto"}) {
            Video video = new Video();
            video.setTitle(title);
            videos.add(video);
        }
        // The adapter is built on its own here, with no screen; because filtering finishes
        // asynchronously, each step waits on getItemCount.
        VideoBigAdapter adapter = new VideoBigAdapter(videos, 1080, null, null);
        adapter.getFilter().filter("Portão");
        Flow.waitFor(() -> adapter.getItemCount() == 2, 5000);
        // Filtering keeps the source order: of the two titles that match, the one that came last
        // in the list is still at position 1.
        assertEquals("Portão aberto", ((Video) adapter.getItem(1)).getTitle());
        // The lowercase query matches none of the three titles, which shows that matching is
        // case-sensitive.
        adapter.getFilter().filter("portão");
        Flow.waitFor(() -> adapter.getItemCount() == 0, 5000);
        // An empty query brings back all three items.
        adapter.getFilter().filter("");
        Flow.waitFor(() -> adapter.getItemCount() == 3, 5000);
    }
}
