/*
 * Ends itself in onCreate without setting a layout, so it never displays content.
 */
package com.quataren.poker.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes immediately on creation.
 */
public class NotificationReceiverActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finish();
	}
}
