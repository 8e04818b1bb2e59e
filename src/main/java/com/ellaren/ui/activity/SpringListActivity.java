/*
 * An abstract activity base shows MenuItem2 entries in a RecyclerView and uses a Rebound spring to
 * slide one view and fade the toolbar together. Subclasses supply the view ids, title text and
 * item factory. initRecyclerView must run before updateItemsExcept or notifyDataChanged, because
 * they use the list, adapter and view it sets up. The spring is created on first use, and its
 * listener is attached and detached with the window. The config-update callbacks log a breadcrumb
 * and then post their UI work to the main thread.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ItemFactory;
import com.ellaren.core.view.Utils;
import com.ellaren.model.MenuItem2;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.ui.adapter.ConfigAdapter;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SpringListActivity extends WhitelabelActivity {
    protected ConfigAdapter adapter;
    protected List<MenuItem2> items;
    protected Spring spring;
    private RecyclerView recyclerView;
    /**
     * Read in onPostCreate, and stays 0 if that lookup throws, which leaves the slide with no
     * travel.
     */
    private int toolbarOffset;
    // Slides the translation view and fades the toolbar as the spring moves between 0 and 1
    private SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            super.onSpringUpdate(spring);
            // Linear mapping: spring value 0 gives translation toolbarOffset and alpha 1, value 1
            // gives translation 0 and alpha 0; e.g. with an offset of 120 px, value 0.5 gives 60
            // px and alpha 0.5.
            float mappedValue = (float) (SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0.0, 1.0, toolbarOffset, 0));
            float mappedAlpha = (float) (SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0.0, 1.0, 1, 0));
            // An id of 0 means the subclass has no such view, so that effect is skipped instead of
            // calling findViewById with 0.
            if (getTranslationViewId() != 0) {
                findViewById(getTranslationViewId()).setTranslationY(mappedValue);
            }
            if (getToolbarId() != 0) {
                findViewById(getToolbarId()).setAlpha(mappedAlpha);
            }
        }
    };

    protected abstract ItemFactory getItemFactory();

    protected abstract int getRecyclerViewId();

    protected abstract int getToolbarId();

    protected abstract int getTitleViewId();

    protected abstract String getTitleText();

    protected abstract int getTranslationViewId();

    protected void initRecyclerView() {
        recyclerView = findViewById(getRecyclerViewId());
        RecyclerViewHelper.createLinearLayoutManager(this, recyclerView);
        items = new ArrayList();
        adapter = new ConfigAdapter(recyclerView, items, getItemFactory());
        // Stable ids let RecyclerView match rows across the full refreshes done by
        // updateItemsExcept and notifyDataChanged.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
    }

    /**
     * Every item except the one whose option id equals idException gets the given visibility; that
     * item keeps its current state, then the whole list is redrawn.
     */
    protected void updateItemsExcept(boolean show, int idException) {
        for (MenuItem2 item: items) {
            if (item.getOptionId() != idException) {
                item.setVisible(show);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    protected double getSpringValue() {
        return getSpring().getCurrentValue();
    }

    /**
     * Does nothing once the activity is no longer active; otherwise the redraw, progress dismissal
     * and toast are posted with runOnUiThread so callers on other threads can use it.
     */
    protected void onUpdateConfigFailed(final String type) {
        if (isActive()) {
            SentryLogger.addBreadcrumb(type + " update config fail");
            runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataChanged();
                    dismissProgress();
                    showToast(R.string.error_update_user);
                }
            });
        }
    }

    /**
     * Starts only when the spring rests exactly at 1.0, so a call during a running animation is
     * ignored; the end value 0 then drives the listener back toward full offset and opacity.
     */
    protected void animateOut() {
        if (getSpringValue() == 1.0) {
            getSpring().setCurrentValue(1.0).setEndValue(0);
        }
    }

    protected void onUpdateConfigSuccess(final String type) {
        if (isActive()) {
            SentryLogger.addBreadcrumb(type + " update config success");
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgress();
                    animateOut();
                    showToast(R.string.updated_notification);
                }
            });
        }
    }

    /**
     * Pairs with onDetachedFromWindow so the same listener is added once per attach and removed on
     * detach.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getSpring().addListener(springListener);
    }

    public void onBackPressed() {
        // Back, and the home button that routes here, always report RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onDetachedFromWindow() {
        getSpring().removeListener(springListener);
        super.onDetachedFromWindow();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        SentryLogger.addBreadcrumb("AbstractAdapter Closed by menu");
        onBackPressed();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            toolbarOffset = getResources().getDimensionPixelSize(R.dimen.toolbar_height_inverted);
            ViewHelper.setTextOrHide(findViewById(getTitleViewId()), getTitleText(), getResources().getColor(R.color.white));
            ViewHelper.setupToolbar(this, findViewById(getToolbarId()));
            Utils.setShape(findViewById(getToolbarId()), WhiteLabelService.getWhiteLabel(getAppContext()));
        } catch (IllegalArgumentException e) {
            SentryLogger.logError(e);
        }
    }

    protected void notifyDataChanged() {
        Utils.MyNotifyDataSetChanged(this, recyclerView);
    }

    /**
     * Mirror of animateOut: only starts from rest at exactly 0.0.
     */
    protected void animateIn() {
        if (getSpringValue() == 0.0) {
            getSpring().setCurrentValue(0.0).setEndValue(1);
        }
    }

    protected void showToast(int toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Lazily built with zero bounciness so the motion settles without overshoot; later calls
     * return the same spring.
     */
    protected Spring getSpring() {
        if (spring == null) {
            spring = SpringSystem.create().createSpring()
                    .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0, 20));
        }
        return spring;
    }

    /**
     * Silently does nothing when inactive, before initRecyclerView has set the adapter, or when no
     * item matches optionId; it changes the item without notifying the adapter.
     */
    protected void updateToggle(int optionId, boolean isOn) {
        if (checkActive("updateToogle")) {
            if (adapter != null) {
                MenuItem2 item = adapter.getItem(optionId);
                if (item != null) {
                    item.setOn(isOn);
                }
            }
        }
    }
}
