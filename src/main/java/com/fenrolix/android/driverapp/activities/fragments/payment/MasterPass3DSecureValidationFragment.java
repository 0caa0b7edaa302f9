/*
 * Hosts the MasterPass web view used for 3-D Secure validation. It shows the fragment helper's
 * progress dialog while a page loads, and it reports the view being shown and back presses to the
 * callback action listener. The listener side can reach the web view through getWebView. While the
 * fragment is created and resumed, the activity window uses adjust-resize for the keyboard.
 * onPause hides the keyboard and restores the window mode recorded on first use.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cardtek.masterpass.attributes.MasterPassWebView;
import cardtek.masterpass.attributes.PageLoadListener;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.BackPressedListener;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.util.WidgetHelper;

public class MasterPass3DSecureValidationFragment extends AppCompatModalFragment implements BackPressedListener {

    private static final String LOG_TAG = "MasterPass3DSecure";

    private MasterPassWebView webView;
    /**
     * Activity's original soft input mode. It is recorded on the first turnFixKeyboard call that
     * has an attached activity, restored on pause, and null until recorded.
     */
    private Integer defaultSoftInputMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Called before inflation as well as in onResume, so resizing is on from the time the view
        // is created.
        turnFixKeyboard(true);

        View contentView = inflater.inflate(R.layout.enter_3d_code, container, false);

        webView = contentView.findViewById(R.id.wv_content);
        webView.setPageLoadCallback(new PageLoadListener() {
            @Override
            public void onPageStartLoad() {
                getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
            }

            @Override
            public void onPageFinishLoad() {
                getFragmentHelper().dismissProgressDialog();
            }
        });

        return contentView;
    }

    private void turnFixKeyboard(boolean adjustResize) {
        Activity activity = getActivity();

        if (activity != null) {
            // Recorded only once, so later switches never overwrite the original mode with
            // ADJUST_RESIZE.
            if (defaultSoftInputMode == null) {
                defaultSoftInputMode = activity.getWindow().getAttributes().softInputMode;
            }
            if (adjustResize) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                activity.getWindow().setSoftInputMode(defaultSoftInputMode);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is told only after the view exists, so getWebView already returns the
        // inflated view.
        getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.SHOW_VIEW);
    }

    @Override
    public void onResume() {
        turnFixKeyboard(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the window's input mode is restored.
        WidgetHelper.hideSoftKeyboard(webView.getWindowToken(), getActivity());
        turnFixKeyboard(false);
        super.onPause();
    }

    @Override
    public String getTitle() {
        return getString(R.string.master_pass_otp_validation_fragment_title);
    }

    public MasterPassWebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        WidgetHelper.hideSoftKeyboard(webView.getWindowToken(), getActivity());
        getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.BACK_PRESSED);
    }

}
