/*
 * Sends app wall messages to the Android log under a single tag, at the caller's priority.
 */
package com.startapp.android.publish.d;

import android.util.Log;

/**
 * The app wall's log.
 */
public class Logger {
	private static final String TAG = "StartAppWall";

	public static void log(int priority, String message) {
		Log.println(priority, TAG, message);
	}
}
