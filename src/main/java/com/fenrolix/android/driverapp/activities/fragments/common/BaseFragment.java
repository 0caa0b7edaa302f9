/*
 * Base for main screens; it keeps the activity's title, back button and action bar in step with
 * the visible fragment. On each resume or unhide it pushes its default title and back-button state
 * to the OnFragmentInteractionListener, which is the host captured in onAttach and dropped in
 * onDetach, and it shows or hides the action bar. It can switch the window's soft-input mode for
 * its lifetime and restore the old mode in onDestroy, where its CompositeDisposable is also
 * disposed. finish() pops the back stack without failing after state has been saved.
 */
package com.fenrolix.android.driverapp.activities.fragments.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "BaseFragment";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The window's mode from before onCreate changed it; null means it was not changed, so
     * onDestroy restores nothing.
     */
    private Integer defaultSoftInputMode;
    private OnFragmentInteractionListener onFragmentInteractionListener;
    private CallbackActionListener callbackActionListener;

    /**
     * Subclasses return a soft input mode to apply while the fragment lives; null leaves the
     * window as it is.
     */
    protected Integer getWindowSoftInputMode() {
        return null;
    }

    /**
     * Refreshes only action bar visibility, not the title or back button.
     */
    public void onBecomeVisible() {
        actualizeActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer windowSoftInputMode = getWindowSoftInputMode();
        if (windowSoftInputMode != null) {
            Window window = getActivity().getWindow();
            // Saved before being overwritten so onDestroy can restore it.
            defaultSoftInputMode = window.getAttributes().softInputMode;
            window.setSoftInputMode(windowSoftInputMode);
        }
    }

    /**
     * Both overloads do nothing for null input or when no listener is attached, as before onAttach
     * or after onDetach.
     */
    protected void showTitle(@StringRes Integer resourceId) {
        if (resourceId == null) {
            return;
        }
        if (onFragmentInteractionListener != null) {
            String title = getString(resourceId);
            onFragmentInteractionListener.onTitleChange(title);
        }
    }

    protected void showTitle(String title) {
        if (title == null) {
            return;
        }
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onTitleChange(title);
        }
    }

    protected void showBackButton(boolean enable) {
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.showBackButton(enable);
        }
    }

    protected boolean isActionBarPresent() {
        return true;
    }

    @StringRes
    protected Integer getDefaultTitleResourceId() {
        return R.string.fragment_empty_title;
    }

    protected boolean isShowBackButtonByDefault() {
        // MODAL applies only when the fragment has no arguments at all.
        FragmentHolder.FragmentShowingType showingType = FragmentHolder.FragmentShowingType.MODAL;
        Bundle args = getArguments();
        if (args != null) {
            // If arguments exist but lack this key, getSerializable gives null and the method
            // returns false. So ROOT, NORMAL or a missing key hide the back button, while missing
            // arguments show it.
            showingType = (FragmentHolder.FragmentShowingType) getArguments().getSerializable(FragmentHolder.FragmentArg.SHOWING_TYPE.name());
        }
        return (showingType == FragmentHolder.FragmentShowingType.MODAL || showingType == FragmentHolder.FragmentShowingType.MODAL_SOFT);
    }

    @Override
    public void onResume() {
        super.onResume();
        showCustomViewDetails();
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onFragmentResume(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through show/hide gets this call rather than onResume, so the
        // same updates are repeated here.
        if (!hidden) {
            showCustomViewDetails();
            if (onFragmentInteractionListener != null) {
                onFragmentInteractionListener.onFragmentResume(this);
            }
        }
    }

    private void showCustomViewDetails() {
        // This check keeps a hidden fragment that resumes with its activity from overwriting the
        // visible fragment's title and buttons.
        if (!isHidden()) {
            showTitle(getDefaultTitleResourceId());
            showBackButton(isShowBackButtonByDefault());
            actualizeActionBar();
        }
    }

    private void actualizeActionBar() {
        if (isActionBarPresent()) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }

    private void showActionBar() {
        if (getActivity() != null) {
            // The cast requires the host to be an AppCompatActivity.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    private void hideActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; otherwise the title and
        // back-button calls are skipped.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentInteractionListener = null;
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        if (defaultSoftInputMode != null) {
            // Puts back the mode saved in onCreate so the window's mode does not stay changed
            // after this fragment is gone.
            getActivity().getWindow().setSoftInputMode(defaultSoftInputMode);
        }
        super.onDestroy();
    }

    protected final CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public boolean isBasicFragment() {
        return false;
    }

    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // From API 26 the pop is skipped once state is saved. Older versions catch the
            // IllegalStateException that a pop after onSaveInstanceState throws. Either way the
            // pop is dropped silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!fragmentManager.isStateSaved()) {
                    fragmentManager.popBackStack();
                }
            } else {
                try {
                    fragmentManager.popBackStack();
                } catch (IllegalStateException e) {
                    // ignore
                }
            }
        }
    }

    public void setCallbackActionListener(CallbackActionListener callbackActionListener) {
        this.callbackActionListener = callbackActionListener;
    }

    @NotNull
    protected CallbackActionListener getCallbackActionListener() {
        return callbackActionListener == null ? new CallbackActionListener() : callbackActionListener;
    }

}
