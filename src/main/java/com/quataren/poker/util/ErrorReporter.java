package com.quataren.poker.util;

import android.content.Context;

import com.quataren.poker.QuatarenPoker;

/**
 * Crash hook: an exception that nothing catches is handed to QuatarenPoker.sendReport, then to the
 * handler that was there before.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static final ErrorReporter instance = new ErrorReporter();

	private Thread.UncaughtExceptionHandler previous;
	private boolean installed;

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (installed) {
			return;
		}
		installed = true;
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			QuatarenPoker.sendReport(ex.getClass().getSimpleName());
		} catch (Throwable ignored) {
			// reporting must not hide the crash
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
