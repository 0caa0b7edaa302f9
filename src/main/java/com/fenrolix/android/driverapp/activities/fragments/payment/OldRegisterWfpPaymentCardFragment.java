/*
 * Registers a WFP payment card. A prepare screen comes first, showing the hint from the Model's
 * payment card info when one is set. The register button requests payment data from ActionHelper
 * while a progress dialog is shown. On success, the prepare layout is replaced by a
 * JavaScript-enabled web view that loads the returned payment URL; on error, the dialog closes and
 * the error goes to ErrorProcessingHelper. The loaded page can close the fragment through the
 * object exposed to JavaScript as "appObj".
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.dialogfragments.ProgressDialogFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.WfpPaymentData;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import org.apache.commons.lang3.StringUtils;

public class OldRegisterWfpPaymentCardFragment extends AppCompatModalFragment {

    private static final String LOG_TAG = "RegisterWfpCardFragment";

    private WebView webView;
    private ViewGroup preparePaymentLayout;

    /**
     * Holds the registration requests, and clearing it in onDestroyView disposes of any still
     * pending.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.register_wfp_payment_card_old, container, false);

        setHasOptionsMenu(true);

        preparePaymentLayout = (ViewGroup) contentView.findViewById(R.id.lt_prepare_payment);

        webView = (WebView) contentView.findViewById(R.id.wv_payment_widget);

        InternalWebViewClient client = new InternalWebViewClient();

        webView.setWebViewClient(client);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page JavaScript calls appObj.performCloseButtonClick(). The method needs
        // @JavascriptInterface to be visible to the page. Because WebView delivers such calls on a
        // background thread, finishFragment is posted to the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performCloseButtonClick() {
                getActivity().runOnUiThread(() -> {
                    finishFragment();
                });
            }
        }, "appObj");

        String hint = Model.getInstance().getPaymentCardInfo().getRegisterCardHint();
        // When the Model hint is empty, the layout's own hint text stays.
        if (!StringUtils.isEmpty(hint)) {
            ((TextView) contentView.findViewById(R.id.tv_register_wfp_card_hint)).setText(hint);
        }

        Button registerCardBtn = (Button) contentView.findViewById(R.id.bt_register_wfp_card);
        registerCardBtn.setOnClickListener(view -> {
            // Each tap shows a new dialog and starts a new request, and the observer captures its
            // own dialog so that exactly that instance is dismissed.
            ProgressDialogFragment progressDialog = DialogHelper.showProgressDialog(
                    getActivity().getSupportFragmentManager()
            );
            compositeDisposable.add(
                    ActionHelper.requestRegisterWfpCardRx((FragmentHolder) getActivity())
                            .subscribeWith(new DisposableSingleObserver<WfpPaymentData>() {
                                @Override
                                public void onSuccess(WfpPaymentData wfpPaymentData) {
                                    progressDialog.dismiss();
                                    showWebView();
                                    webView.loadUrl(wfpPaymentData.getPaymentUrl());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                    ErrorProcessingHelper.getInstance().processError(
                                            e,
                                            ErrorProcessingHelper.UserVisibility.BRIEF,
                                            LOG_TAG,
                                            false);
                                }
                            })
            );
        });

        // The fragment starts on the prepare layout, and the web view appears only after a
        // successful request.
        hideWebView();
        return contentView;
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        preparePaymentLayout.setVisibility(View.GONE);
    }

    private void hideWebView() {
        webView.setVisibility(View.GONE);
        preparePaymentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getString(R.string.register_wfp_card_fragment_title);
    }

    /**
     * Empty subclass that keeps the default WebViewClient behaviour: with a client set, links load
     * inside this web view instead of an external browser.
     */
    private static class InternalWebViewClient extends WebViewClient {
    }
}
