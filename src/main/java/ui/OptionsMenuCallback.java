package ui;

import android.view.Menu;
import android.view.MenuItem;

/**
 * The options-menu methods a host gives PopupMenuHelper; an Activity's own methods satisfy it.
 */
public interface OptionsMenuCallback {
	boolean onOptionsItemSelected(MenuItem item);

	void onOptionsMenuClosed(Menu menu);

	boolean onPrepareOptionsMenu(Menu menu);
}
