/*
 * Shows a login screen that summarizes the stored connection settings and lets the user toggle
 * autologin, open the settings screen, start login or open the privacy policy. onCreateView wires
 * the views and fills them once from default SharedPreferences. While the fragment is resumed, a
 * preference listener refills the summary and checkbox whenever any preference changes, so edits
 * made elsewhere show up here. Login is handed to ActionHelper together with the child fragment
 * manager.
 */
package com.fenrolix.android.driverapp.activities.fragments.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.common.BaseFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.SettingsFragment;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private final static String LOG_TAG = "LoginFragment";

    private TextView connectionSettings;
    private CheckBox autologinCheckbox;

    public LoginFragment() {
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already added to the menu, so this screen shows no options. This
        // callback runs because onCreateView calls setHasOptionsMenu(true).
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        connectionSettings = v.findViewById(R.id.driver_connection_settings);
        Button changeSettings = v.findViewById(R.id.driver_button_change_connection_settings);
        changeSettings.setOnClickListener(this);
        Button button = v.findViewById(R.id.driver_button_login);
        button.setOnClickListener(this);
        autologinCheckbox = v.findViewById(R.id.driver_checkbox_autologin);
        // Each toggle is saved at once with apply(). The listener is attached before
        // populateLoginData restores the stored state. If that state differs from the layout
        // default, this listener fires and writes the same value back.
        autologinCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SETTINGS_CONN_AUTOLOGIN", isChecked);
            editor.apply();
        });
        super.onCreateView(inflater, container, savedInstanceState);
        Context ctx = inflater.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Fills the views once at creation; later changes arrive through preferenceChangeListener.
        populateLoginData(prefs, ctx);

        TextView privacyView = v.findViewById(R.id.tv_private_policy);
        if (privacyView != null) {
            privacyView.setOnClickListener(v1 -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ActionHelper.showEtaximoPrivacyPolicy(activity);
                }
            });
        }
        return v;
    }

    private void populateLoginData(SharedPreferences prefs, Context ctx) {
        // Does nothing until onCreateView has found both views.
        if (autologinCheckbox != null && connectionSettings != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // DataPopulator fills sb from prefs, and the builder is set on the TextView as it is,
            // so any spans it adds keep their styling.
            DataPopulator.populateConnectionSettingsData(sb, prefs, ctx);
            boolean autologin = prefs.getBoolean("SETTINGS_CONN_AUTOLOGIN", false);
            autologinCheckbox.setChecked(autologin);
            connectionSettings.setText(sb);
        }
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and
     * onPause must unregister the same instance. The changed key is ignored; any change rebuilds
     * the whole summary and checkbox.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = (prefs, key) -> {
        populateLoginData(prefs, getContext());
    };
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            // Registered only between onResume and onPause, so refreshes never run while the
            // fragment is in the background.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public void onPause() {
        Context context = getContext();
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // getActivity() is null when the fragment is not attached; the click is then dropped.
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();

        switch (v.getId()) {
            case R.id.driver_button_change_connection_settings:
                // isAssignableFrom also accepts subclasses of MainActivity. In any other host
                // activity this button does nothing.
                MainActivity mainActivity = MainActivity.class.isAssignableFrom(activity.getClass()) ? (MainActivity) activity : null;
                if (mainActivity != null) {
                    mainActivity.showModalFragment(SettingsFragment.class);
                }
                break;
            case R.id.driver_button_login:
                // Login starts only when isAppCanRun returns true; otherwise the click ends here.
                if (ActionHelper.isAppCanRun(activity, fragmentManager)) {
                    ActionHelper.login(activity, fragmentManager);
                }
                break;

        }
    }
}
