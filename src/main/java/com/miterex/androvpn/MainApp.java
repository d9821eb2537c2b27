/*
 * Builds one AFClientService in onCreate, before any activity runs, from the backend_url and
 * carrier_id string resources, and hands it out through getAfClientService. MainActivity and the
 * tests both take this shared instance.
 */
package com.miterex.androvpn;

import android.app.Application;

import com.bradaza.caketube.AFClientService;

/**
 * Builds the app's AFClientService from the backend settings in res/values/settings.xml.
 */
public class MainApp extends Application {
    private AFClientService afClientService;

    @Override
    public void onCreate() {
        super.onCreate();
        afClientService = AFClientService.newBuilder(this)
                .setHostUrl(getString(R.string.backend_url))
                .setCarrierId(getString(R.string.carrier_id))
                .build();
    }

    public AFClientService getAfClientService() {
        return afClientService;
    }
}
