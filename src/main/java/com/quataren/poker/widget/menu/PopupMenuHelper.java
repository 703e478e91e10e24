/*
 * Shows the table menu as a popup anchored to a view and treats it like an options menu: clicks go
 * to the callback's onOptionsItemSelected, dismissal goes to onOptionsMenuClosed, and
 * onPrepareOptionsMenu runs on the finished menu just before the popup appears.
 */
package com.quataren.poker.widget.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import ui.OptionsMenuCallback;

import com.quataren.poker.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PopupMenuHelper {
    public static void showTablePopup(Context context, View button, final OptionsMenuCallback callback) {
        PopupMenu popup = new PopupMenu(context, button);
        popup.getMenuInflater().inflate(R.menu.table, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback.onOptionsItemSelected(item);
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                callback.onOptionsMenuClosed(menu.getMenu());
            }
        });

        Menu m = popup.getMenu();
        // The connection item stays only when the enable_connection_dialog preference is true. An
        // unset preference counts as false, so the item is removed.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_connection_dialog", false)) {
            m.removeItem(R.id.menu_connection);
        }

        // This runs after the removal, so the callback prepares exactly the items that will be
        // shown.
        callback.onPrepareOptionsMenu(m);

        popup.show();
    }

}
