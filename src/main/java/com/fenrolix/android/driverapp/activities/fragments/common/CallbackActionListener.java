package com.fenrolix.android.driverapp.activities.fragments.common;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps action ids to callbacks that a fragment fires by id. Ids with no callback are ignored.
 */
public class CallbackActionListener {

    private static final String LOG_TAG = "CallbackActionListener";

    /**
     * ConcurrentHashMap rejects null keys and values, so a null id or action throws
     * NullPointerException.
     */
    private final Map<String, Action> actions = new ConcurrentHashMap<>();

    public CallbackActionListener addAction(@NotNull StandardAction standardAction, @NotNull Action action) {
        // Standard actions are stored under their enum name, so CONFIRM and "CONFIRM" share one
        // slot.
        return addAction(standardAction.name(), action);
    }

    public CallbackActionListener addAction(@NotNull String actionId, @NotNull Action action) {
        // A later action for the same id replaces the earlier one.
        actions.put(actionId, action);
        return this;
    }

    public void onAction(@NotNull Fragment fragment, @NotNull StandardAction standardAction) {
        onAction(fragment, standardAction.name());
    }

    public void onAction(@NotNull Fragment fragment, @NotNull String actionId) {
        Action action = actions.get(actionId);
        if (action != null) {
            action.onAction(fragment);
        }
    }

    @FunctionalInterface
    public interface Action {

        void onAction(@NotNull Fragment fragment);

    }

    public enum StandardAction {
        CONFIRM, // Confirm action, i.e. do as listener suggests
        CANCEL, // Cancel action, i.e. do not do as listener suggests
        RETRY, // Retry action (by listener)
        SHOW_VIEW, // E.g. show another view
        FINISH_FRAGMENT, // Fragment "onfinish" fragment event
        BACK_PRESSED, // Back pressed event
    }

}
