/*
 * Shows the terms of service and records whether the user accepted them. The text is read line by
 * line from a URL taken from the default shared preferences, with a built-in fallback, and gets a
 * notice prepended when a different earlier version had been accepted. Accept stores the current
 * VERSION and returns RESULT_OK; decline, back or a load error stores 0 and returns result code
 * 100, then the activity finishes. Static helpers let other code check or clear acceptance through
 * the same preference file and key.
 */
package com.quataren.poker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/** Terms of service. */
public final class LicenseAgreementActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = "LicenseAgreementActivity";
    private static final String PREF_FILE_NAME = "license";
    private static final String PREF_KEY_NAME  = "version";
    /**
     * Current terms version; a stored value equal to it means accepted, and 0 means nothing is
     * accepted.
     */
    private static final int VERSION = 3;

    private TextView mTextView;

    /** Called when the activity is first created. */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_agreement_activity);
        mTextView = (TextView) findViewById(R.id.license_agreement_content);
        mTextView.setTypeface(QuatarenPoker.font);
        String content = "";
        // The notice appears only if an earlier, different version was accepted; first-time users
        // and those who declined (stored 0) see no notice.
        if (isUpdated(this)) {
            content += "The Terms of service have been updated:\n\n";
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new URL(PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("terms_url", "http://terms.example/terms.txt")).openStream()
            ));
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    content += line + "\n";
                }
            } finally {
                try {
                    br.close();
                } catch (IOException closeError) {
                }
            }
        } catch (IOException e) {
            // On a load failure the buttons are never wired and no text is shown, so the error
            // dialog's OK, which declines, is the way out.
            onIOError();
            return;
        }
        mTextView.setText(content);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        ((Button)findViewById(R.id.license_agreement_accept)).setOnClickListener(
                new View.OnClickListener() { public void onClick(View v) { accept(); } });
        ((Button)findViewById(R.id.license_agreement_decline)).setOnClickListener(
                new View.OnClickListener() { public void onClick(View v) { decline(); } });
    }

    /** Show dialog for network error. */
    private void onIOError() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { decline(); }
        };
        try {
            // The dialog cannot be cancelled, so only OK dismisses it; any exception while
            // building or showing it is swallowed and leaves the activity open.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Net error")
                    .setMessage("Could not load terms of service. Check connection.")
                    .setCancelable(false)
                    .setPositiveButton("OK", clickListener)
                    .create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void accept() {
        setAcceptedAndFinish(this, true);
    }
    private void decline() {
        setAcceptedAndFinish(this, false);
    }

    @Override public void onBackPressed() {
        decline();
    }

    @Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Before ECLAIR the framework does not call onBackPressed, so the first back press (repeat
        // count 0) is routed there by hand; the event still goes to super afterwards.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
           && keyCode == KeyEvent.KEYCODE_BACK
           && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private static SharedPreferences getPreferences(final Context context) {
        // Always the application context and mode 0 (private), so all callers share one preference
        // file whatever context they pass.
        return context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, 0);
    }
    
    private static int getAcceptedVersion(final Context context) {
        return getPreferences(context).getInt(PREF_KEY_NAME, 0);
    }

    private static boolean isUpdated(final Context context) {
        int version = getAcceptedVersion(context);
        // Example: stored 2 gives true (older terms accepted), stored 3 or 0 gives false.
        return version != 0 && version != VERSION;
    }

    /** Has the user accepted the current version of the terms? */
    public static boolean isAccepted(final Context context) {
        return getAcceptedVersion(context) == VERSION;
    }
    public static void forgetAccepted(final Context context) {
        // Writing 0 makes isAccepted and isUpdated both false, so the next showing gives no update
        // notice.
        getPreferences(context).edit().putInt(PREF_KEY_NAME, 0).commit();
    }
    private void setAcceptedAndFinish(final Context context, final boolean accepted) {
        // Declining also writes 0, erasing any earlier accepted version rather than keeping it.
        int version = 0;
        int activityResult = 100;
        if (accepted) {
            version = VERSION;
            activityResult = RESULT_OK;
        }
        // commit writes synchronously, so the stored value is in place before the caller receives
        // the result.
        getPreferences(context).edit().putInt(PREF_KEY_NAME, version).commit();
        setResult(activityResult);
        finish();
    }
}
