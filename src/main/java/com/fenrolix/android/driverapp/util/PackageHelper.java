/*
 * Holds the application context in a process-wide singleton and reports the package that owns the
 * app's resources. init must run exactly once before getInstance: a second init throws, and
 * getInstance before init throws. That is why InitAppHelper checks isInitialized first.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;

import com.fenrolix.android.driverapp.R;

public class PackageHelper {

    private static final String LOG_TAG = PackageHelper.class.getSimpleName();

    private static PackageHelper instance;


    private final Context appContext;

    private PackageHelper(Context applicationContext) {
        // Only the application context is kept, so no Activity is held by the static instance.
        appContext = applicationContext.getApplicationContext();
    }

    public static PackageHelper getInstance() {
       if (instance == null) {
           throw new IllegalStateException("Model is not initialized. Method init() should be called first.");
       }

       return instance;
    }

    public static void init(Context context) {
        if (isInitialized()) {
            throw new IllegalStateException("PackageHelper already initialized");
        }

        instance = new PackageHelper(context);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Resolves the package from a resource id defined in this app, so it reports the resource
     * package rather than a name read from the context.
     */
    public String getSafeResourcePackageName() {
        return appContext.getResources().getResourcePackageName(R.id.package_name_retrieval_helper);
    }
}
