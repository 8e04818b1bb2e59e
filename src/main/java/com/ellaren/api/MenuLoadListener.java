package com.ellaren.api;

/**
 * Called by BottomMenuBuilder once every item of the bottom navigation is in place.
 */
public interface MenuLoadListener {

    void onMenuLoaded();
}
