/*
 * Loads the preference screen from XML and watches the notify switch: switching it on starts
 * LongRunningService and switching it off stops that service. The listener is attached in
 * onCreate, so only changes made on this screen are acted on here.
 */
package com.cyrivo.nextalarm;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen: switches the notifications on and off.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference(Boot.KEY_PREF_NOTIFY).setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is the switch's new state, boxed as a Boolean; returning true lets the
		// preference store it.
		if ((Boolean) newValue) {
			LongRunningService.myStartService(getApplicationContext());
		} else {
			// the service's onDestroy removes every notification
			getApplicationContext().stopService(new Intent(getApplicationContext(), LongRunningService.class));
		}
		return true;
	}
}
