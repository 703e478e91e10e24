package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quataren.poker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.remote.StandInRpc;
import standin.GameServer;

/**
 * The terms of payment: the stand-in's text shows, then Accept answers RESULT_OK and Decline
 * RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTermsActivityTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0, 0);
        // The terms are fetched through the remote calls, so they must reach this server before
        // the screen is built.
        StandInRpc.pointAt(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheTermsAndAnswersAcceptAndDecline() throws Exception {
        PaymentTermsActivity accepting = openWithTerms();
        accepting.findViewById(R.id.btn_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accepting).getResultCode());
        assertTrue(accepting.isFinishing());

        PaymentTermsActivity declining = openWithTerms();
        declining.findViewById(R.id.btn_decline).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declining).getResultCode());
        assertTrue(declining.isFinishing());
    }

    private PaymentTermsActivity openWithTerms() throws Exception {
        PaymentTermsActivity activity = Robolectric.buildActivity(PaymentTermsActivity.class).setup().get();
        TextView terms = activity.findViewById(R.id.txt_terms);
        // The text arrives asynchronously; an empty text view means the reply has not been handled
        // yet.
        waitFor(() -> terms.getText().length() > 0);
        assertTrue(terms.getText().toString().startsWith("Terms of payment"));
        // The bar holding Accept and Decline is checked visible once the terms have loaded, before
        // the buttons are pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
        return activity;
    }
}
