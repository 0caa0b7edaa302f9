/*
 * Shows the MasterPass terms and conditions page, loaded from a URL string resource into a grey
 * web view with text zoom at 66 percent. Links clicked inside the page load in the same web view.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;

import java.util.Locale;

public class MasterPassTermsAndConditionsFragment extends AppCompatModalFragment {

    private static final String LOG_TAG = "MasterPassTermsAndConditionsFragment";

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.master_pass_terms, container, false);

        setHasOptionsMenu(true);

        webView = contentView.findViewById(R.id.wv_terms);

        webView.setWebViewClient(new InternalWebViewClient());

        webView.setBackgroundColor(getResources().getColor(R.color.grey));

        webView.getSettings().setTextZoom(66);

        Locale.getDefault().getLanguage();

        webView.loadUrl(getString(R.string.master_pass_terms_and_conditions_url));

        return contentView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.master_pass_terms_fragment_title);
    }

    private class InternalWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells WebView that the app has handled it,
            // which keeps navigation inside this view.
            view.loadUrl(url);
            return true;
        }
    }
}
