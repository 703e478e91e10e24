/*
 * Sets up the app process: on start it applies the chosen language, starts several app-wide
 * helpers, loads the country table and flags, loads the bundled font, creates a one-thread
 * executor and reads the app's version code. The font, the executor and the version code are
 * published in static fields, so they only hold real values after onCreate has run. sendReport
 * queues a runnable on that executor that builds a report string from the message and device
 * details.
 */
package com.quataren.poker;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import com.quataren.poker.database.CountryDao;
import com.quataren.poker.util.ErrorReporter;

import app.client.state.CountryFlags;
import app.data.remote.RpcClient;
import app.support.AnonymousTokenProvider;
import app.support.FeedbackManager;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QuatarenPoker extends Application {

	public static final boolean LOG = false; // all messages
	public static final boolean LOG_DEV = false; // dev messages
	public static final boolean SEND_REPORTS = false;
	public static final int RESULT_ACTIVITY_TIMEOUT = 100;
	
	/**
	 * Fixed to the US locale so grouping and decimal marks do not change with the device or with
	 * the language chosen in applyLanguage.
	 */
	public static final NumberFormat NR_FORMAT = NumberFormat.getInstance(Locale.US);
	
	public static Typeface font;

	public static ExecutorService sThreadPool;

	public static int versionCode;

	/** The language in use, as "en_US" or the pref language_code; set by applyLanguage. */
	private static String languageCode = Locale.getDefault().toString();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs before anything else so that resources loaded later in onCreate are resolved
		// against the chosen locale.
		applyLanguage();
		AnonymousTokenProvider.init(this);

		FeedbackManager.getInstance(this).init();
		
		// A failure to read the country data is rethrown unchecked, which stops the app from
		// starting.
		try {
			CountryDao.getInstance().init(this);
			CountryFlags.getInstance().loadCountries(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		font = Typeface.createFromAsset(getAssets() , "fonts/QuatarenPoker.ttf" );
		
		Context c = getApplicationContext();
		ErrorReporter.getInstance().init(c);
		RpcClient.init(c);

		// One worker thread, so queued reports run one at a time in the order they were submitted.
		sThreadPool = Executors.newFixedThreadPool(1);
		
		// If the package lookup fails, the exception is ignored and versionCode stays 0.
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			
			versionCode = pi.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) {}
	}


	public static String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Applies the language chosen in the settings (pref language_code, "es" or "pt_BR") to the
	 * resources; without one, the device's language stays.
	 */
	public void applyLanguage() {
		String code = PreferenceManager.getDefaultSharedPreferences(this).getString("language_code", null);
		if (code == null || code.length() == 0) {
			languageCode = Locale.getDefault().toString();
			return;
		}
		languageCode = code;
		// "pt_BR" splits into language "pt" and country "BR"; "es" has no underscore and gives a
		// language-only locale.
		String[] parts = code.split("_");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	/**
	 * Holds one report message and its timeout; run appends manufacturer, model, SDK level and
	 * versionCode to the message, each after its own separator.
	 */
	private static class SendReportRunnable implements Runnable {
		
		String mMessage;
		int mTimeout;
		
		public SendReportRunnable(String message, int timeout) {
			mMessage = message;
			mTimeout = timeout;
		}
		
		@Override
		public void run() {
			try {
				StringBuilder sb=new StringBuilder("http://reports.example/bugreport.php?s=");
				sb.append(mMessage);
				sb.append("__");
				sb.append(Build.MANUFACTURER);
				sb.append("_");
				sb.append(Build.MODEL);
				sb.append("__api");
				sb.append(Build.VERSION.SDK);
				sb.append("__v");
				sb.append(versionCode);
			}
			catch (Exception e) {}
		}
		
	}
	
	public static void sendReport(String s) {
		// Uses a default timeout of 5000.
		sendReport(s, 5000);
	}
	
	public static void sendReport(String s, int timeout) {
		SendReportRunnable run = new SendReportRunnable(s, timeout);
		// sThreadPool is only created in onCreate, so this must not be called before the
		// application has started.
		sThreadPool.submit(run);
	}
	
}
