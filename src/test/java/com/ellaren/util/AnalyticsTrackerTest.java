/*
 * Checks the events that screens and AnalyticsTracker log through FirebaseAnalytics. It reads back
 * getLoggedEvents and formats only the entries added after a count as the key, the "event" value
 * and the "Class" value.
 */
package com.ellaren.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.ellaren.ui.activity.ConfigControllerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Analytics events as the screens log them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /** The events logged since the given count, as "key event Class" lines. */
    private static String since(Activity activity, int count) {
        // subList(count, size) skips events logged before the snapshot. The count must not exceed
        // the list size.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        StringBuilder out = new StringBuilder();
        for (Pair<String, Bundle> event : events.subList(count, events.size())) {
            out.append(event.first).append(' ').append(event.second.getString("event")).append(' ')
                    .append(event.second.getString("Class")).append('\n');
        }
        return out.toString();
    }

    @Test
    public void screensLogAccessAndTapsWithTheirClassAndLongKeysAreCut() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The snapshot is taken before the menu is built, so its access event is included.
        int before = FirebaseAnalytics.getInstance(host).getLoggedEvents().size();
        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        // Choosing setting 2 is expected to log the panic tap.
        menu.onSettingSelected(2);
        assertEquals("settings_access access ConfigControllerActivity\n"
                + "settings_panic_tap tap ConfigControllerActivity\n", since(host, before));

        before = FirebaseAnalytics.getInstance(host).getLoggedEvents().size();
        AnalyticsTracker tracker = new AnalyticsTracker(menu);
        // The 32-character key is logged whole and the longer key is expected cut short.
        // logAccess("") is expected to log nothing, because only two lines follow.
        tracker.logCustomEvent("a_key_of_exactly_thirty_two_char", "custom");
        tracker.logTap("a_key_that_is_forty_characters_long_wxyz");
        tracker.logAccess("");
        assertEquals("a_key_of_exactly_thirty_two_char custom ConfigControllerActivity\n"
                + "a_key_that_is_forty_characters_ tap ConfigControllerActivity\n", since(host, before));
    }
}
