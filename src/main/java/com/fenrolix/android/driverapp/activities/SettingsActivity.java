/*
 * Shows the app's preferences screen, themed from the app config, and keeps each preference's
 * summary in step with its stored value. onCreate fills every summary once, fits the connection
 * fields with a filter and a change listener as their entries ask, and registers for
 * shared-preference changes until onDestroy. Each later change refreshes that summary, and a few
 * keys also raise a toast.
 */
package com.fenrolix.android.driverapp.activities;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.geo.LocationService;

import unnamed.AppConfig;
import unnamed.SettingChangeListener;
import unnamed.SettingEntry;
import unnamed.SettingsInputFilter;
import unnamed.ThemeUtils;

public class SettingsActivity extends PreferenceActivity 
	implements OnSharedPreferenceChangeListener 
{
	/**
	 * Connection fields that get extra handling in onCreate; each key must name an
	 * EditTextPreference in the settings XML, or the cast or the getEditText call there throws.
	 */
	private static final SettingEntry[] connectionSettings = {
		new SettingEntry("SETTINGS_CONN_DEPLOYMENT", true, true),
		new SettingEntry("SETTINGS_CONN_SERVER_PORT", false, false),
		new SettingEntry("SETTINGS_CONN_DS_NAME", true, true),
		new SettingEntry("SETTINGS_CONN_LOGIN", true, true),
		new SettingEntry("SETTINGS_CONN_PASSWORD", false, false),
		
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Applied before the preferences are added, so they are built under this theme.
		ThemeUtils.applyTheme(this, AppConfig.get(this).theme);
		
        addPreferencesFromResource(R.xml.settings);
        
        updateSummaries(getPreferenceScreen());
        
        PreferenceGroup prefGroup = getPreferenceScreen();
        for(SettingEntry se : connectionSettings) {
        	EditTextPreference etp = (EditTextPreference) prefGroup.findPreference(se.key);
        	if(se.filtered) {
        		etp.getEditText().setFilters(new InputFilter[]{new SettingsInputFilter((byte) 0)});
        	}
        	if(se.validateOnChange || se.restartOnChange) {
        		etp.setOnPreferenceChangeListener(new SettingChangeListener(this, se));
        	}
        }
        // Paired with the unregister call in onDestroy so the preferences stop calling back into
        // this activity once it is gone.
        getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
        
        
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Walks nested groups depth-first so preferences inside categories also get summaries.
	 */
	private void updateSummaries(PreferenceGroup pGroup) {
		for(int i=0; i<pGroup.getPreferenceCount(); ++i) {
			Preference p = pGroup.getPreference(i);
			if(p instanceof PreferenceGroup) {
				updateSummaries((PreferenceGroup)p);
			}else {
				updateSummary(p);
			}
		}
	}
	
	/**
	 * Null and any type other than edit-text or list preference are left unchanged, since both
	 * instanceof checks fail for them.
	 */
	private static void updateSummary(Preference p) {
		if(p instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) p;
			if(TextUtils.isEmpty(etp.getText())) {
				p.setSummary("");
			}else {
				// password fields show their value masked with asterisks
				if((etp.getEditText().getInputType() & InputType.TYPE_MASK_VARIATION) 
						== InputType.TYPE_TEXT_VARIATION_PASSWORD) {
					StringBuilder summary = new StringBuilder();
					// One asterisk per character, so "abc" shows as "***" and only the length can
					// be seen.
					int n = etp.getText().length();
					for(int i=0; i<n; ++i) {
						summary.append("*");
					}
					p.setSummary(summary.toString());
				}else {
					p.setSummary(etp.getText());
				}
	
			}
		}else if(p instanceof ListPreference) {
			ListPreference lp = (ListPreference) p;
			// Shows the label of the selected entry rather than its stored value; getEntry gives
			// null when the value matches no entry.
			p.setSummary(lp.getEntry());
		}
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
			String key) {
		// May be null when the key has no preference on this screen; updateSummary then does
		// nothing.
		Preference pref = findPreference(key);

        if("SETTINGS_PREFS_USE_GPS_TAXIMETER".equals(key)) {
        	// Warns only when the option is switched on and location cannot be had; the setting
        	// itself stays saved.
        	if(sharedPreferences.getBoolean(key, false)) {
        		if(!LocationService.isLocationAvailable(getApplicationContext())) {
        			Toast.makeText(getApplicationContext(), 
        					getString(R.string.notif_gps_taximeter_turned_on_but_location_services_not_found), 
        					Toast.LENGTH_LONG).show();
        		}
        	}
        }else if("SETTINGS_CONN_PASSWORD".equals(key)) {
        	String password = sharedPreferences.getString(key, "");
        	// Matches when any character lies outside 0x20 to 0x7F, for example "pässword" or a
        	// tab, which raises a warning while the value is still kept.
        	if(password.matches(".*[^\\x20-\\x7F].*")) {
        		Toast.makeText(getApplicationContext(), 
        				getString(R.string.warning_password_contains_nonascii_symbols), 
        				Toast.LENGTH_LONG).show();
        	}
        }else if("SETTINGS_TROUBLESHOOTING_DISABLE_MAP".equals(key)) {
        	Toast.makeText(getApplicationContext(),
        			getString(R.string.notif_changes_applied_after_restart),
        			Toast.LENGTH_LONG).show();
        }
		
		// Runs for every changed key after the key-specific checks, so the new value shows at
		// once.
		updateSummary(pref);
		if("SETTINGS_INTERFACE_FONT_SIZE".equals(key)) {
			Toast.makeText(getApplicationContext(), 
					getString(R.string.notif_font_size_changed_after_restart),
					Toast.LENGTH_LONG).show();
		}
	}
}
