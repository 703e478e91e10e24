package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.quataren.poker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.remote.StandInRpc;

/**
 * The survey, opened from the main screen: the address from the stand-in's versions reply, which
 * the main screen asks for, with the player's alias appended.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private StandinSession session;

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void loadsTheSurveyOfTheVersionsReplyForThePlayer() throws Exception {
        session = new StandinSession("alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        StandInRpc.pointAt(app, session.server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The versions reply, kept by SyncState, which the main screen started.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("survey_url"));
        shadowOf(main).clickMenuItem(R.id.menu_survey);

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = survey.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:" + session.server.getHttpPort() + "/survey?user=alice", shadowOf(page).getLastLoadedUrl());
        assertTrue(!survey.isFinishing());
    }
}
