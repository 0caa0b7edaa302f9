package com.fenrolix.android.driverapp;

import android.app.Application;

import com.fenrolix.android.driverapp.util.InitAppHelper;

/**
 * The app's Application class (registered in the manifest): sets up the helpers and the Model
 * before any activity, service or receiver uses them.
 */
public class DriverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        InitAppHelper.getInstance().initApp(getApplicationContext());
    }
}
