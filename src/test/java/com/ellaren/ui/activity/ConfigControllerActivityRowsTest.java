/*
 * Opens the settings menu the way the home screen does and checks where each row leads. Stub.patch
 * enables terms of use in the whitelabel data, and Home.open with item 2 leaves the home screen's
 * start of ConfigControllerActivity to capture. The menu is rebuilt from that intent, and the test
 * checks the version label, the six rows and the screen each of the first five rows starts, in
 * order.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.testing.Home;
import com.ellaren.testing.Stub;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings menu's rows, opened from the home screen's "more" item (logout: ConfigControllerActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ConfigControllerActivityRowsTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    @Test
    public void rowsOpenTheirScreensWithTermsWhenEnabled() {
        // The patch comes before the home screen opens, so the menu it leads to sees terms
        // enabled.
        Stub.patch("{\"whitelabel\": {\"enable_terms_of_use\": true}}");
        BaseActivity home = Home.open("ana@example.com", "Senha123", 2).get();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfigControllerActivity.class.getName(), more.getComponent().getClassName());
        ConfigControllerActivity config = Robolectric.buildActivity(ConfigControllerActivity.class, more).setup().get();

        assertEquals(config.getString(R.string.version) + ": 5.15.0",
                ((TextView) config.findViewById(R.id.txt_version)).getText().toString());
        // With terms enabled the terms screen takes index 4, so logout is the sixth row at index
        // 5, which the loop never clicks.
        assertEquals(6, ((RecyclerView) config.findViewById(R.id.recycler_config)).getAdapter().getItemCount());
        Class<?>[] screens = {SettingsUser.class, Mosaic.class, NotificationHistoryActivity.class,
                SettingsPushNotificationActivity.class, TermsOfUseActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // start caused by that click.
            SettingsUserTest.row(config, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
