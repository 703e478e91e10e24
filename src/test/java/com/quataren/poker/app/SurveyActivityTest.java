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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.cache.SyncState;
import app.data.remote.StandInRpc;
import standin.GameServer;

/** The survey: the address from the stand-in's versions reply, with the player's alias appended. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0, 0);
        StandInRpc.pointAt(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsTheSurveyOfTheVersionsReplyForThePlayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_alias", "alice").commit();
        SyncState.init(app);
        waitFor(() -> SyncState.hasSurveyUrl(app));

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        WebView page = survey.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/survey?user=alice", shadowOf(page).getLastLoadedUrl());
        assertTrue(!survey.isFinishing());
    }
}
