/*
 * Process-wide singleton that turns errors into optional toasts and optional Crashlytics reports.
 * init must run once before getInstance. The instance keeps the application context and a
 * main-looper Handler, so toasts can be requested from any thread. Every public shortcut funnels
 * into the five-argument processError, which picks the text, decides on a toast by UserVisibility
 * and records to Crashlytics when asked, while logCrashlyticsUser tags reports with an id built
 * from connection preferences.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrolix.android.driverapp.exceptions.DriverAppException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorProcessingHelper {

    private static final String LOG_TAG = "ErrorProcessingHelper";

    /**
     * Set once by init and never reset; neither init nor getInstance synchronizes on it.
     */
    private static ErrorProcessingHelper instance;

    private final Context appContext;
    private final Handler handler;

    /**
     * Keeps only the application context, so the singleton does not hold on to an Activity.
     */
    private ErrorProcessingHelper(Context context) {
        this.appContext = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static ErrorProcessingHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Helper not initialized, init() method should be called first");
        }
        return instance;
    }

    /**
     * A second call throws instead of replacing the existing instance.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Helper already initialized");
        }
        instance = new ErrorProcessingHelper(context);
    }
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * FULL shows the message followed by the throwable's localized message, BRIEF shows the
     * message alone, and NONE shows no toast.
     */
    public enum UserVisibility {
        FULL,
        BRIEF,
        NONE
    }

    public void processErrorSilently(String messageForLog, Throwable e, String attachedErrorString) {
        processError(messageForLog, e, UserVisibility.NONE, attachedErrorString, true);
    }

    /**
     * Toast only: the user text is passed as the log message with no throwable, and nothing is
     * reported.
     */
    public void showUserError(int messageForUser, String errorInfo) {
        String errorMessage = appContext.getString(messageForUser);
        processError(errorMessage, null, UserVisibility.BRIEF, errorInfo, false);
    }

    public void showUserError(String errorMessage, String errorInfo) {
        processError(errorMessage, null, UserVisibility.BRIEF, errorInfo, false);
    }

    public void processError(Throwable throwable, UserVisibility userVisibility, String attachedErrorString, boolean reportToServer) {
        processError(null, throwable, userVisibility, attachedErrorString, reportToServer);
    }

    /**
     * Without messageForLog the throwable supplies the text, so the two cannot both be null. With
     * FULL, messageForLog "Sync failed" and a throwable whose localized message is "timeout"
     * produce the toast "Sync failed: timeout". A null or empty final text shows no toast.
     */
    public void processError(String messageForLog, Throwable throwable, UserVisibility userVisibility, String attachedErrorString, boolean reportToServer) {
        CharSequence message;
        if (messageForLog == null) {
            message = throwable.getMessage();
        } else {
            message = messageForLog;
        }

        switch (userVisibility) {
            case FULL:
                StringBuilder sb = new StringBuilder();
                if (message != null) {
                    sb.append(message);
                }
                if (messageForLog != null && throwable != null) {
                    sb.append(": ");
                    sb.append(throwable.getLocalizedMessage());
                }
                message = sb;
                break;
            case BRIEF:
                break;
            case NONE:
                message = null;
                break;
        }

        if (!TextUtils.isEmpty(message)) {
            showToast(message, Toast.LENGTH_LONG);
        }

        // A log message wraps the throwable, which may be null, as the cause of a
        // DriverAppException; without one, the throwable itself is recorded.
        if (reportToServer) {
            if (messageForLog != null) {
                FirebaseCrashlytics.getInstance().recordException(new DriverAppException(messageForLog, throwable));
            } else {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
    }

    /**
     * Posted to the main looper so the toast is created there, whichever thread raised the error.
     */
    private void showToast(CharSequence text, int duration) {
        handler.post(() -> {
            Toast.makeText(appContext, text, duration).show();
        });
    }

    /**
     * Sets the Crashlytics user id to "deployment:dsName:login" only when all three preferences
     * exist. If any is missing, the previously set id is left unchanged.
     */
    public void logCrashlyticsUser() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String connDeployment = sharedPref.getString("SETTINGS_CONN_DEPLOYMENT", null);
        String connDsName = sharedPref.getString("SETTINGS_CONN_DS_NAME", null);
        String connLogin = sharedPref.getString("SETTINGS_CONN_LOGIN", null);
        String authLogin = null;
        if (connDeployment != null && connDsName != null && connLogin != null) {
            authLogin = connDeployment + ":" + connDsName + ":" + connLogin;
        }

        if (authLogin!=null) {
            FirebaseCrashlytics.getInstance().setUserId(authLogin);
        }
    }

}
