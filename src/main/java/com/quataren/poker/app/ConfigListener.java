/*
 * When the DelayUtils callback fires, fetches and activates the table activity's remote config and
 * may then open the attention dialog on that activity. The dialog shows only if the fetch
 * succeeded, the "show_attention" config flag is true, the "attention_shown" preference is still
 * false and the activity holds no dialog yet.
 */
package com.quataren.poker.app;

import android.preference.PreferenceManager;
import android.util.Log;

import app.dialog.AttentionDialog;
import app.dialog.DelayUtils;

class ConfigListener implements DelayUtils.Callback {
    final TableActivity tableActivity;

    ConfigListener(TableActivity tableActivity) {
        this.tableActivity = tableActivity;
    }
    @Override
    public void onFinished() {
        tableActivity.remoteConfig.fetchAndActivate().addOnCompleteListener(tableActivity, task -> {
            if (task.isSuccessful()) {
                boolean updated = task.getResult();
                Log.d("RemoteConfig", "Config params updated: " + updated);
                boolean showAutoPattern = tableActivity.remoteConfig.getBoolean("show_attention");
                boolean alreadyAutoPatern = PreferenceManager.getDefaultSharedPreferences(tableActivity).getBoolean("attention_shown", false);
                // The null check keeps a repeated callback from stacking a second dialog.
                if(tableActivity.attentionDialog == null && showAutoPattern && !alreadyAutoPatern){
                    tableActivity.attentionDialog = new AttentionDialog(tableActivity, tableActivity);
                    tableActivity.showDialogSafely(tableActivity.attentionDialog);
                }
            }
        });
    }
}
