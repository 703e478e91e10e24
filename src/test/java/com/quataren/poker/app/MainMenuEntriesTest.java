package com.quataren.poker.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quataren.poker.R;
import com.quataren.poker.StartApp;
import com.quataren.poker.service.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.GameServer;

/** The main screen's entries to help, settings, password reset and the survey. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuEntriesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start(0, 0);
        StartApp.pointAt(app, server.getPort(), server.getHttpPort());
        app.getSharedPreferences("license", 0).edit().putInt("version", 3).commit();
        ServiceHost.install();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openHelpSettingsPasswordResetAndSurvey() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        shadow.clearNextStartedActivities();

        main.findViewById(R.id.bottom_rules).performClick();
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bottom_faq).performClick();
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bottom_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bottom_lost_password).performClick();
        assertEquals(PasswordResetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_survey);
        assertEquals(SurveyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
