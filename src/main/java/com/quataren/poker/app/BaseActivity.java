package com.quataren.poker.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.widget.BackButton;
import com.quataren.poker.widget.GetChipsButton;

import app.support.DeviceUtils;

/**
 * Base of the screens: launch extras, dialogs and toasts that survive a finishing activity, the
 * screen-size tests, the back button and the idle finish that BaseConnectionListener asks for.
 */
public abstract class BaseActivity extends Activity implements BackButton.BackButtonListener {

	/**
	 * Screen and click events. Nothing is sent anywhere: they go to the log.
	 */
	public static final class EventLog {
		private final String tag;

		EventLog(String tag) {
			this.tag = tag;
		}

		public void logEvent(String event) {
			Log.d(tag, event);
		}

		public void logEvent(String event, Bundle params) {
			Log.d(tag, event + (params != null ? " " + params : ""));
		}

		public void trackEvent(String event) {
			logEvent(event);
		}

		public void log(String event, Object params) {
			Log.d(tag, event + " " + params);
		}
	}

	public final EventLog analytics = new EventLog("analytics");

	public final EventLog crossPromo = new EventLog("crossPromo");

	/** The Get chips button of the screen's header (layout view_get_chips_button), or null. */
	public GetChipsButton getGetChipsButton() {
		return (GetChipsButton) findViewById(R.id.btn_get_chips);
	}

	/** The intent's extras, an empty Bundle when there are none. */
	public Bundle getLaunchExtras() {
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		return extras != null ? extras : new Bundle();
	}

	/** Shows the dialog unless the screen is finishing. */
	public void showDialogSafely(Dialog dialog) {
		if (dialog == null || isFinishing()) {
			return;
		}
		try {
			dialog.show();
		} catch (Exception e) {
			Log.w("BaseActivity", "dialog not shown", e);
		}
	}

	/** Shows the managed dialog id (onCreateDialog) unless the screen is finishing. */
	public void showDialogSafely(int id) {
		if (isFinishing()) {
			return;
		}
		try {
			showDialog(id);
		} catch (Exception e) {
			Log.w("BaseActivity", "dialog " + id + " not shown", e);
		}
	}

	public void showDialogById(int id) {
		showDialogSafely(id);
	}

	public void showShortToastText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToastRes(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public Toast showLongToastRes(int resId) {
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
		toast.show();
		return toast;
	}

	public void showLongToastResAlias(int resId) {
		showLongToastRes(resId);
	}

	public boolean isTablet() {
		return DeviceUtils.isTablet(this);
	}

	public boolean isDisplayLarge() {
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isLargeNotTablet() {
		return isDisplayLarge() && !isTablet();
	}

	public boolean isNotLandscape() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Called by BaseConnectionListener when the screen has been idle too long: the screen finishes
	 * with RESULT_ACTIVITY_TIMEOUT. Returns true when it finished, so the message is dropped.
	 */
	public boolean finishIfIdle() {
		setResult(QuatarenPoker.RESULT_ACTIVITY_TIMEOUT);
		finish();
		return true;
	}

	/** The back button of the layout and the back key. */
	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.btn_back);
		if (back instanceof BackButton) {
			((BackButton) back).setBackButtonListener(this);
		}
	}
}
