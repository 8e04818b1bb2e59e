package com.ellaren.chat.listener;

import com.ellaren.model.DashboardSection;

import java.util.ArrayList;

/**
 * onEnd closes a load; sections arrive through onMosaics, and onUnauthorized asks for login.
 */
public interface DeviceListCallback {

    void onUnauthorized();

    void onEnd();

    void onMosaics(ArrayList<DashboardSection> sections);

    interface ObjectCallback {

        void onObject(Object object);
    }

}
