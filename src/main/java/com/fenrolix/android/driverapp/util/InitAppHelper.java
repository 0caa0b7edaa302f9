/*
 * Brings up the app-wide singletons once per process. Each helper's init runs only when
 * isInitialized is false, so calling initApp again skips that work instead of failing on a second
 * init. After the helpers and Model are up, it turns on vector drawables from resources, forces
 * the light theme and records the Crashlytics user.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenrolix.android.driverapp.model.Model;

public class InitAppHelper {

    private static final String LOG_TAG = InitAppHelper.class.getSimpleName();

    private static InitAppHelper instance;

    private InitAppHelper() {
    }


    public static InitAppHelper getInstance() {
        if (instance == null) {
            instance = new InitAppHelper();
        }

        return instance;
    }

    /**
     * The Crashlytics call comes last, after the helpers and Model are set up.
     */
    public void initApp(Context applicationContext) {
        initHelpers(applicationContext);

        if (!Model.isInitialized()) {
            Model.init(applicationContext);
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // MODE_NIGHT_NO keeps the light theme whatever the system night setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        ErrorProcessingHelper.getInstance().logCrashlyticsUser();
    }

    /**
     * The guards matter because an init such as PackageHelper.init throws IllegalStateException
     * when called a second time.
     */
    private void initHelpers(Context applicationContext) {
        if (!ErrorProcessingHelper.isInitialized()) {
            ErrorProcessingHelper.init(applicationContext);
        }

        if (!AppInfoHelper.isInitialized()) {
            AppInfoHelper.init(applicationContext);
        }

        if (!PackageHelper.isInitialized()) {
            PackageHelper.init(applicationContext);
        }

        if (!ColorHelper.isInitialized()) {
            ColorHelper.init(applicationContext);
        }
    }
}
