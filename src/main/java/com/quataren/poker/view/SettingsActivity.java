/*
 * Preference screen for the account alias and password. onCreate loads the preferences from XML
 * and enables either the credential fields or change_info according to the editable extra.
 * Summaries show the alias and a masked password and are refreshed on each change while the screen
 * is resumed. Alias and password are trimmed whenever they change. Every activity it starts is
 * launched for a result, so result code 100 is passed back to the caller and this screen closes.
 */
package com.quataren.poker.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.quataren.poker.R;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "Preferences";
	static final int UPDATE_REQUEST = 0;
	static final int RESULT_UPDATE_OK = 2;
	static final int RESULT_UPDATE_CANCELED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The launching intent must carry an extras bundle; a missing editable key reads as false
		// and locks alias and password.
		boolean editable = getIntent().getExtras().getBoolean("editable");

		if (!editable) {
			findPreference("user_alias").setEnabled(false);
			findPreference("user_password").setEnabled(false);
		} else
			findPreference("change_info").setEnabled(false);
		displaySetPreferences();
	}

	// UPDATE screen preference summaries
	private void displaySetPreferences() {
		SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
		findPreference("user_alias").setSummary(
				pref.getString("user_alias", " "));
		String password = pref.getString("user_password", " ");
		// Only values longer than one character are masked, so "abc" becomes "***", while the
		// one-space default used when nothing is stored passes through unchanged.
		if (password.length() > 1)
			password = password.replaceAll(".", "*");
		findPreference("user_password").setSummary(password);
	}
	
	@Override
	public void startActivity(Intent i) {
		// Every startActivity call on this screen goes through startActivityForResult with request
		// code 0, so child results reach onActivityResult.
		super.startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 100 is forwarded to the caller; any result except RESULT_UPDATE_CANCELED (3)
		// closes this screen, e.g. 2 finishes it and 3 keeps it open.
		if (resultCode == 100)
			setResult(resultCode);
		if (resultCode != RESULT_UPDATE_CANCELED)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only between onResume and onPause, so changes are handled
		// only while the screen is in front.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Trim whitespace from String-based preferences. 
		if ("user_alias".equals(key) || "user_password".equals(key)) {
			// Committing the trimmed value fires this listener again; that call finds the value
			// already trimmed, so no further write happens.
			trimPreference(pref, key);
		}
		displaySetPreferences();
	}

	private void trimPreference(SharedPreferences pref, String key) {
		String value = pref.getString(key, "");
		String trimmed = value.trim();
		if (value.length() != trimmed.length()) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, trimmed);
			editor.commit();
		}
	}

}
