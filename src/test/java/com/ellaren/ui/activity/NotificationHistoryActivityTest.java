/*
 * A Robolectric test for the notification history reached from the settings menu, on a 1200dp tall
 * screen so that every row is bound. rows() waits for loading to end and collects each bound row's
 * body text, and select() changes a spinner, then reads the rows. The test pages with the more
 * button and filters by type, camera and start date. It taps an entry to open the player at the
 * entry's time, long-presses another to delete it, polls the server through UserClient and reopens
 * the screen to check the deletion and the read state shown as typeface. The default time zone is
 * set to São Paulo and restored afterwards.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.model.Camera2;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.TimeZone;

/** The notification history, opened from the settings menu (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NotificationHistoryActivityTest {

    /**
     * The JVM-wide default zone from before the test, restored in tearDown so that other tests are
     * unaffected.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        Stub.reset();
        zone = TimeZone.getDefault();
        // The picked date and the entry times shown are read in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The rows shown once loading ends, as "title | body" lines. */
    private static String rows(NotificationHistoryActivity history) {
        RecyclerView list = history.findViewById(R.id.history_list);
        TextView empty = history.findViewById(R.id.history_empty);
        // Loading is over once the empty view no longer shows the wait_sync text; the settle then
        // lets the rows bind.
        Flow.waitFor(() -> !empty.getText().toString().equals(history.getString(R.string.wait_sync)), 20000);
        Flow.settle(50);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The holder is null for an unbound row; the tall-screen qualifier keeps every row
            // bound.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            out.append(((TextView) row.findViewById(R.id.history_body)).getText()).append('\n');
        }
        return out.toString();
    }

    private static String select(NotificationHistoryActivity history, int spinner, int position) {
        ((Spinner) history.findViewById(spinner)).setSelection(position);
        Flow.settle(50);
        return rows(history);
    }

    /**
     * Each constant ends with a newline, like every row that rows() returns, so concatenations
     * compare whole lists in order.
     */
    private static final String MOVEMENT = "Movimento detectado na câmera Portão\n";
    private static final String STATUS = "A câmera Garagem mudou de status\n";
    private static final String PLATE = "Placa ABC1D23 vista na câmera Loja\n";

    @Test
    public void historyFiltersPagesMarksReadDeletesAndOpensTheCameraAtThatTime() {
        NotificationHistoryActivity history = SettingsPushNotificationActivityTest.openFromMenu(2, NotificationHistoryActivity.class, true);
        View more = history.findViewById(R.id.history_more);
        // The first page holds two entries; "more" adds the plate one, and a further tap adds
        // nothing and hides the button.
        assertEquals(MOVEMENT + STATUS, rows(history));
        more.performClick();
        assertEquals(MOVEMENT + STATUS + PLATE, rows(history));
        more.performClick();
        assertEquals(MOVEMENT + STATUS + PLATE, rows(history));
        assertEquals(View.GONE, more.getVisibility());

        // Type position 7 leaves only the plate entry; position 0 brings back all types.
        assertEquals(PLATE, select(history, R.id.history_type, 7));
        select(history, R.id.history_type, 0);
        String[] cameras = new String[((Spinner) history.findViewById(R.id.history_camera)).getCount()];
        for (int i = 0; i < cameras.length; i++) cameras[i] = ((Spinner) history.findViewById(R.id.history_camera)).getItemAtPosition(i).toString();
        // The camera is chosen by its label, not a fixed index, because the spinner's order comes
        // from the loaded cameras.
        assertEquals(STATUS, select(history, R.id.history_camera, java.util.Arrays.asList(cameras).indexOf("Garagem")));
        select(history, R.id.history_camera, 0);
        history.findViewById(R.id.history_start).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May: a start of 2 May 2025 keeps the movement
        // and status entries and drops the plate one.
        picker.updateDate(2025, 4, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MOVEMENT + STATUS, rows(history));

        // A tap marks the entry read and opens its camera at the entry's time.
        RecyclerView list = history.findViewById(R.id.history_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(10, ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getId());
        // 12:30 UTC is 09:30 in São Paulo (UTC-3), the entry's time that the player receives as
        // epoch milliseconds.
        assertEquals(Instant.parse("2025-05-02T12:30:00Z").toEpochMilli(), player.getLongExtra("TIMESTARTNOTIFICATION", 0));
        // A long press asks, then deletes.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both go out without an answer the screen waits for: wait until the server has the status
        // entry deleted and the movement one read (the plate one alone still unread).
        UserClient ana = new UserClient("ana@example.com", "Senha123");
        // Split with limit -1 gives one more part than matches, so a length of 2 means exactly one
        // unread entry remains.
        Flow.waitFor(() -> {
            String kept = ana.call("GET", "https://tenant.video-platform.example/api/mobile/notification/history", null);
            return !kept.contains("nh-0002") && kept.split("\"Read\":false", -1).length == 2;
        }, 10000);

        // A fresh screen without extras reloads from the server, so it shows only what the server
        // kept.
        NotificationHistoryActivity again = Robolectric.buildActivity(NotificationHistoryActivity.class).setup().get();
        assertEquals(MOVEMENT + PLATE, rows(again));
        // Row 0 (movement) was read by the tap and is plain; row 1 (plate) is still unread and
        // bold.
        assertEquals(Typeface.NORMAL, style(again, 0));
        assertEquals(Typeface.BOLD, style(again, 1));
    }

    /** Bold while unread. */
    private static int style(NotificationHistoryActivity history, int position) {
        TextView title = ((RecyclerView) history.findViewById(R.id.history_list)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.history_title);
        // A view with no typeface set counts as plain.
        return title.getTypeface() == null ? Typeface.NORMAL : title.getTypeface().getStyle();
    }
}
