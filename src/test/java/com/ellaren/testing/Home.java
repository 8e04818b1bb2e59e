package com.ellaren.testing;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.ui.activity.BaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solucoes.clean.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Signs a seed user in and opens the home screen (BaseActivity) on one bottom tab, as a user does. */
public final class Home {

    private Home() {
    }

    /** Logs in, starts the home screen, waits for its cameras tab to list cameras, then taps the tab. */
    public static ActivityController<BaseActivity> open(String email, String password, int tabId) {
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), email, password);
        // A fresh start: the cameras tab first, no taps blocked (both are static app state).
        BaseActivity.selectedMenuItem = 1;
        BaseActivity.blockClicksFor(0);
        ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class).setup();
        RecyclerView cameras = home.get().findViewById(R.id.recycler_view_cameras);
        Flow.waitFor(() -> cameras.getAdapter() != null && cameras.getAdapter().getItemCount() > 0, 10000);
        ((BottomNavigationView) home.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(tabId);
        Flow.settle(100);
        return home;
    }
}
