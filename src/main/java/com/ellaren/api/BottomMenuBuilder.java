/*
 * Rebuilds a BottomNavigationView's menu from scratch. It adds the cameras and videos entries,
 * adds chat and smart-cam entries only when the WhiteLabelService checks pass, then adds the more
 * entry. Finally it tints the menu and notifies the listener. Each item's id is a hard-coded
 * number, so the ids stay the same whether or not the optional entries are added.
 */
package com.ellaren.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.ellaren.data.api.update.UpdateChecker;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.util.ViewHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solucoes.clean.R;

public class BottomMenuBuilder {

    private Activity activity;
    private MenuLoadListener listener;

    public BottomMenuBuilder(Activity activity, MenuLoadListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shorthand for entries that must always be shown in the bar.
     */
    private void addItem(Menu menu, int resTitle, int resDrawable, int id){
        addMenuItem(menu, resTitle, resDrawable, id, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Adds a checkable item with an icon. Menu.NONE is used for both group and order, so items
     * appear in the order they are added.
     */
    private void addMenuItem(Menu menu, int resTitle, int resDrawable, int id, int showAsAction){

        menu.add(Menu.NONE, id, Menu.NONE, resTitle)
                .setCheckable(true)
                .setIcon(resDrawable)
                .setShowAsAction(showAsAction);

    }

    public void buildMenu(BottomNavigationView navigation){

        Menu menu = navigation.getMenu();

        // Clearing first lets buildMenu run again without piling up duplicate items.
        if (menu.size() > 0)
            menu.clear();

        // Display order follows add order, not the ids: cameras (id 1) comes before videos (id 0).
        addItem(menu, R.string.menu_cameras, R.drawable.ic_map, 1);
        addItem(menu, R.string.menu_videos, R.drawable.ic_home, 0);

        // Chat appears only when isChatEnabled is true.
        if (WhiteLabelService.isChatEnabled(activity))
            addMenuItem(menu, R.string.chat, R.drawable.ic_chat, 5, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        if (WhiteLabelService.isPremium(activity))
            addMenuItem(menu, R.string.menu_new_smart_cam, R.drawable.ic_smart_cam, 4, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        SharedPreferences prefs = activity.getSharedPreferences(UpdateChecker.PREFERENCE,Context.MODE_PRIVATE);
        if (prefs != null)
            prefs.getBoolean(UpdateChecker.PREF_HAS_UPDATE, false);

        addMenuItem(menu, R.string.menu_more, R.drawable.ic_more, 2, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Tinting comes after all items exist, so the optional entries are included along with
        // BaseActivity.selectedMenuItem.
        ViewHelper.tintBottomMenu(activity, navigation.getMenu(), BaseActivity.selectedMenuItem);

        // The listener is optional and fires only once the menu is complete.
        if (listener != null)
            listener.onMenuLoaded();

    }



}
