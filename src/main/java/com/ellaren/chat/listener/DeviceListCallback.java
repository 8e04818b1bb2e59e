package com.ellaren.chat.listener;

import com.ellaren.model.DashboardSection;

import java.util.ArrayList;

/**
 * onStart and onEnd bracket loading; sections arrive through onDevices.
 */
public interface DeviceListCallback {

    void onStart();

    void onEnd();

    void onDevices(ArrayList<DashboardSection> sections);

    interface ObjectCallback {

        void onObject(Object object);
    }

}
