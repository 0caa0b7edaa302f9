/*
 * Lets the user type connection settings and credentials directly on the login screen and saves
 * each field to default SharedPreferences as it is edited. Every text field gets an ASCII-only
 * input filter and a ConnectionSettingsAdapter that trims the text, lowercases it for some keys,
 * and stores it under that field's key. onResume refills the text fields and the autologin box
 * from preferences. Those setText calls drive the watchers again, so stored values are rewritten
 * in their normalized form. The priority box is read only once, at creation, and the login button
 * hands off to ActionHelper after its run check.
 */
package com.fenrolix.android.driverapp.activities.fragments.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.BaseFragment;
import com.fenrolix.android.driverapp.util.ActionHelper;

import java.util.Locale;

public class NewLoginFragment extends BaseFragment  {

    private final static String LOG_TAG = "LoginFragment";
    private EditText deploymentView;
    private EditText portView;
    private EditText dsNameView;
    private EditText callsignView;
    private EditText passwordView;
    private CheckBox autologinCheckbox;
    private CheckBox priorityCheckbox;

    public NewLoginFragment() {
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.new_login_fragment, container, false);
        // OnlyAsciiInputFilter has no fields, so one array instance serves all five fields.
        InputFilter[] filters = new InputFilter[] {new OnlyAsciiInputFilter()};
        deploymentView = v.findViewById(R.id.et_connection_deployment);
        deploymentView.setFilters(filters);
        deploymentView.addTextChangedListener(
                new ConnectionSettingsAdapter("SETTINGS_CONN_DEPLOYMENT", true, deploymentView.getContext()));
        portView = v.findViewById(R.id.et_connection_port);
        portView.setFilters(filters);
        portView.addTextChangedListener(
                new ConnectionSettingsAdapter("SETTINGS_CONN_SERVER_PORT", false, deploymentView.getContext()));
        dsNameView = v.findViewById(R.id.et_connection_ds_name);
        dsNameView.setFilters(filters);
        dsNameView.addTextChangedListener(
                new ConnectionSettingsAdapter("SETTINGS_CONN_DS_NAME", true, deploymentView.getContext()));
        callsignView = v.findViewById(R.id.et_connection_callsign);
        callsignView.setFilters(filters);
        callsignView.addTextChangedListener(
                new ConnectionSettingsAdapter("SETTINGS_CONN_LOGIN", true, deploymentView.getContext()));
        passwordView = v.findViewById(R.id.et_connection_password);
        passwordView.setFilters(filters);
        passwordView.addTextChangedListener(
                new ConnectionSettingsAdapter("SETTINGS_CONN_PASSWORD", false, deploymentView.getContext()));
        View button = v.findViewById(R.id.bt_login);
        button.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                // The run check is given a fresh getActivity() result, while login is given the
                // local checked above.
                if (ActionHelper.isAppCanRun(getActivity(), fragmentManager)) {
                    ActionHelper.login(activity, fragmentManager);
                }
            }
        });
        autologinCheckbox = v.findViewById(R.id.cb_autologin);
        // populateData runs in onResume after this listener exists. Restoring the stored value
        // therefore writes it back whenever it differs from the box's current state.
        autologinCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SETTINGS_CONN_AUTOLOGIN", isChecked);
            editor.apply();
        });
        priorityCheckbox = v.findViewById(R.id.cb_priority);
        // Read before the listener is attached, so this setChecked writes nothing back. Unlike
        // autologin, this box is not refreshed in onResume.
        boolean priority = PreferenceManager.getDefaultSharedPreferences(priorityCheckbox.getContext())
                .getBoolean("SETTINGS_CONN_PRIORITY", false);
        priorityCheckbox.setChecked(priority);
        priorityCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SETTINGS_CONN_PRIORITY", isChecked);
            editor.apply();
        });
        super.onCreateView(inflater, container, savedInstanceState);
        View privacy = v.findViewById(R.id.tv_privacy_policy);
        privacy.setOnClickListener(view -> {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ActionHelper.showEtaximoPrivacyPolicy(activity);
            }
        });
        return v;
    }

    private void populateData(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Each setText fires that field's watcher, which stores the text again after trimming and
        // optional lowercasing. For example, a stored deployment of "Demo " is saved back as
        // "demo".
        deploymentView.setText(prefs.getString("SETTINGS_CONN_DEPLOYMENT", ""));
        portView.setText(prefs.getString("SETTINGS_CONN_SERVER_PORT", ""));
        dsNameView.setText(prefs.getString("SETTINGS_CONN_DS_NAME", ""));
        callsignView.setText(prefs.getString("SETTINGS_CONN_LOGIN", ""));
        passwordView.setText(prefs.getString("SETTINGS_CONN_PASSWORD", ""));
        boolean autologin = prefs.getBoolean("SETTINGS_CONN_AUTOLOGIN", false);
        autologinCheckbox.setChecked(autologin);
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            populateData(context);
        }
    }

    @Override
    protected boolean isActionBarPresent() {
        return false;
    }

    /**
     * Only afterTextChanged does any work. Each edit stores the field's whole current text, so the
     * key always holds the latest content, including "" once the field is cleared.
     */
    private static class ConnectionSettingsAdapter implements TextWatcher {

        private final String settingKey;
        private final boolean toLowerCase;
        private final Context context;

        private ConnectionSettingsAdapter(String settingKey, boolean toLowerCase, Context context) {
            this.settingKey = settingKey;
            this.toLowerCase = toLowerCase;
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString().trim();
            if (toLowerCase) {
                // Locale.ROOT makes the case mapping independent of the device language; a Turkish
                // locale, for example, would map 'I' to a dotless i.
                value = value.toLowerCase(Locale.ROOT);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(settingKey, value);
            // apply() writes asynchronously, so saving on every keystroke does not block the UI
            // thread on disk I/O.
            editor.apply();
        }
    }

    private static class OnlyAsciiInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted range start..end of source is examined; dest and the existing text
            // are not checked.
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c < 0x20 || c > 0x7f) {
                    // Returning "" rejects the whole insertion, not just the bad character. Typing
                    // or pasting "abé" inserts nothing, because é is above 0x7f. Control
                    // characters below 0x20, such as a newline, are rejected the same way.
                    return "";
                }
            }
            // null tells the framework to accept the source unchanged.
            return null;
        }
    }
}
