/*
 * Preference screen for the app's settings. It loads the preferences resource, locks the login
 * fields unless the caller passes "editable", and removes the push option when push is off by
 * default. While visible it listens for preference changes, applies the language or push choice,
 * and refreshes the language summary after every change. Child screens start for a result so that
 * a result code of 100 can pass back to this activity's caller.
 */
package com.quataren.poker.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import r3.PushSettings;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Maps the stored code to its display name, and a missing or unknown code shows English.
	 */
	private void updateLanguageSummary() {

		Preference pref = findPreference("language_code");

		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		String currentCode = sharedPreferences.getString("language_code", null);

		String lang;

		if (currentCode == null || getString(R.string.language_code_english).equals(currentCode)) {
			lang = getString(R.string.language_name_english);
		}
		else if (getString(R.string.language_code_spanish).equals(currentCode)) {
			lang = getString(R.string.language_name_spanish);
		}
		else if (getString(R.string.language_code_german).equals(currentCode)) {
			lang = getString(R.string.language_name_german);
		}
		else if (getString(R.string.language_code_russian).equals(currentCode)) {
			lang = getString(R.string.language_name_russian);
		}
		else if (getString(R.string.language_code_italian).equals(currentCode)) {
			lang = getString(R.string.language_name_italian);
		}
		else if (getString(R.string.language_code_french).equals(currentCode)) {
			lang = getString(R.string.language_name_french);
		}
		else if (getString(R.string.language_code_chinese).equals(currentCode)) {
			lang = getString(R.string.language_name_chinese);
		} else {
			lang = getString(R.string.language_name_english);
		}

		pref.setSummary(lang);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code 100 is handed on to the caller
		if (resultCode == 100) {
			// Other codes are ignored, so this activity's result stays as it was.
			setResult(resultCode);
			
			return;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The login is locked unless the caller lets it be typed (log in while offline).
		if (!getIntent().getBooleanExtra("editable", false)) {
			findPreference("user_alias").setEnabled(false);
			findPreference("user_password").setEnabled(false);
		}

		// When push is off by default, the toggle is removed from the user category rather than
		// disabled.
		if (!PushSettings.isEnabledByDefault()) {
			Preference receivePush = findPreference("receive_push");
			PreferenceCategory userSettings = (PreferenceCategory) findPreference("user_settings");
			userSettings.removePreference(receivePush);
		}
		
		updateLanguageSummary();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on pause pairs with registering on resume, so changes are handled only
		// while the screen is visible.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("language_code".equals(key)) {
			((QuatarenPoker) getApplication()).applyLanguage();
		} else if ("receive_push".equals(key)) {
			// Turning push on applies the default push settings, and turning it off disables push.
			boolean pref = sharedPreferences.getBoolean(key, false);
			if (pref) {
				PushSettings.applyDefault(this);
			} else {
				PushSettings.disable(this);
			}
		}

		// Runs for every key, not only the language, so the summary follows any change.
		updateLanguageSummary();
	}


	@SuppressWarnings("deprecation")
	@Override
	public void startActivity(Intent intent) {
		// Every start from this screen, preference intents included, goes through
		// startActivityForResult with request code 0 so that onActivityResult sees the child's
		// result.
		super.startActivityForResult(intent, 0);
	}

}
