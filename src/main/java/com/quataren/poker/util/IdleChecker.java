/*
 * Detects idle spectators by asking them to confirm activity in a non-cancelable dialog. A caller
 * polls isIdle: seated players just refresh the last-active time. For spectators, a dialog appears
 * once 10 minutes pass without activity, and if 30 seconds then pass without OK, isIdle dismisses
 * it and returns true. Pressing OK calls updateLastActive, which also clears the pending deadline.
 */
package com.quataren.poker.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

public final class IdleChecker {
    private static final int CHECK_INTERVAL = 10 * 60 * 1000; // 10 minutes
    private static final int CONFIRM_TIMEOUT = 30 * 1000; // 30s
    static final String TAG = "IdleChecker";

    private long mLastActiveTime;
    private long mDialogShownTime;
    /**
     * Long.MAX_VALUE while no dialog is pending, so the timeout test in isIdle cannot fire.
     */
    private long mTimeoutTime;

    private Dialog mDialog;

    public IdleChecker() {
        updateLastActive();
    }

    public void updateLastActive() {
        updateLastActive(SystemClock.elapsedRealtime());
    }

    public void updateLastActive(long now) {
        mLastActiveTime = now;
        mTimeoutTime = Long.MAX_VALUE;
    }

    /**
     * Check conditions and display dialog asking if player is idle,
     * and return true if player is idle and we should disconnect.
     */
    public boolean isIdle(Context context, boolean isSpectator) {
        long now = SystemClock.elapsedRealtime();
        if (!isSpectator) {
            updateLastActive(now);
        } else {
            // check if confirm dialog has timed out
            if (now >= mTimeoutTime) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                return true;
            }

            // showConfirmDialog sets the shown time equal to the last-active time, so no second
            // dialog opens until newer activity is recorded.
            if (now - mLastActiveTime >= CHECK_INTERVAL &&
                    mDialogShownTime < mLastActiveTime) {
                showConfirmDialog(context, now);
            }
        }
        return false;

    }

    private void showConfirmDialog(Context context, long now) {
        mDialogShownTime = now;
        mLastActiveTime = now;
        // For example, if the dialog is shown at 600000 ms, isIdle returns true from 630000 ms on
        // unless OK is pressed first.
        mTimeoutTime = now + CONFIRM_TIMEOUT;

        final DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateLastActive();
                dialog.dismiss();
            }
        };

        // A failure to show the dialog is swallowed, but the deadline stays set, so isIdle can
        // still return true later.
        try {
            mDialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm active")
                    .setMessage("Press OK to confirm that you are not idle.")
                    .setPositiveButton("OK", okClickListener)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
        }
    }
}
