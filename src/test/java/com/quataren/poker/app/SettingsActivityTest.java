/*
 * Checks SettingsActivity without a server. Each test builds the screen and changes a preference
 * through its Preference object, then reads the effect elsewhere: the language in the default
 * shared preferences, in QuatarenPoker's language code and in the application's resource
 * configuration; the push switch through PushSettings. Setting the value on the preference, with
 * no click, is enough for both effects.
 */
package com.quataren.poker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.quataren.poker.QuatarenPoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import r3.PushSettings;

/** Settings: a chosen language is kept and applied; the push switch turns push off and on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aChosenLanguageIsKeptAndApplied() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("language_code")).setValue("de");

        QuatarenPoker app = (QuatarenPoker) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("de", prefs.getString("language_code", null));
        assertEquals("de", QuatarenPoker.getLanguageCode());
        // The first locale of the configuration shows the language was applied, not only stored.
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A new screen shows the kept value as the language's own name in its summary.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Deutsch", reopened.findPreference("language_code").getSummary());
    }

    @Test
    public void thePushSwitchTurnsPushOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("receive_push");
        // Push is on before any change.
        assertTrue(PushSettings.isPushEnabled(settings));

        push.setChecked(false);
        assertFalse(PushSettings.isPushEnabled(settings));
        // Checking the box again turns push back on, so the switch works both ways.
        push.setChecked(true);
        assertTrue(PushSettings.isPushEnabled(settings));
    }
}
