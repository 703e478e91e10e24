/*
 * Drives PasswordResetActivity under Robolectric against an in-process GameServer that the app's
 * remote calls are pointed at before each test and that is stopped after it. Each case opens a
 * fresh screen through open(), then submit() types an address, presses Done and runs the main
 * looper until a new alert dialog appears, checking its title and that the loading view is hidden.
 * ok() then presses that dialog's positive button and idles the main looper, so the screen's
 * response to the dialog (finishing or staying open) has run before the test asserts on it.
 */
package com.quataren.poker.app;

import static com.quataren.poker.app.StandinSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.quataren.poker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.data.remote.StandInRpc;
import standin.GameServer;

/**
 * Password reset against the stand-in: each status the server answers, a bad email that is never
 * sent, and no server at all.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 for both ports lets the server take free ports, so test runs don't collide.
        server = GameServer.start(0, 0);
        // Must come before any screen is opened, or the reset request would go to the app's usual
        // address instead of this server.
        StandInRpc.pointAt(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void answersEachStatus() throws Exception {
        PasswordResetActivity first = open();
        ok(submit(first, "alice@example.com", R.string.dialog_title_pw_reset_success));
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());

        PasswordResetActivity again = open();
        // The same address with a capital letter gets the already-reset title, so the second
        // request counts as the same account whatever its case.
        ok(submit(again, "Alice@example.com", R.string.dialog_title_pw_reset_already_reset));
        assertTrue(again.isFinishing());

        PasswordResetActivity unknown = open();
        ok(submit(unknown, "nobody@example.com", R.string.dialog_title_pw_reset_not_found));
        // An unknown address leaves the screen open so the user can type another one.
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void rejectsABadEmailAndTellsOfANetworkError() throws Exception {
        PasswordResetActivity reset = open();
        EditText email = reset.findViewById(R.id.edt_email);
        email.setText("alice@");
        // "alice@" fails the screen's own check: an error is set on the field and nothing is sent.
        reset.findViewById(R.id.btn_done).performClick();
        assertNotNull(email.getError());
        assertEquals(View.GONE, reset.findViewById(R.id.loading_view).getVisibility());
        // No dialog at all proves no request was made.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // With the server gone, the next submit must fail and show the network error title.
        server.stop();
        submit(reset, "alice@example.com", R.string.dialog_title_network_error);
        assertFalse(reset.isFinishing());
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler may post work, and the assertions on finishing need it to have run
        // first.
        ShadowLooper.idleMainLooper();
    }

    private static PasswordResetActivity open() {
        return Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
    }

    /** Sends the email and waits for the dialog with that title, the spinner gone. */
    private static AlertDialog submit(PasswordResetActivity reset, String address, int title) throws Exception {
        // Kept so that the wait below compares identity: a dialog left over from an earlier submit
        // must not count as the answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reset.findViewById(R.id.edt_email)).setText(address);
        reset.findViewById(R.id.btn_done).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reset.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, reset.findViewById(R.id.loading_view).getVisibility());
        return dialog;
    }
}
