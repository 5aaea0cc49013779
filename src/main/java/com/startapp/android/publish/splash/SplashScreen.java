package com.startapp.android.publish.splash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.android.publish.model.AdPreferences;

/**
 * The splash screen: shows the config's text, and closes the activity after the config's time.
 */
public class SplashScreen {
	private Activity activity;
	private SplashConfig config;
	private AdPreferences adPreferences;
	/**
	 * A Handler made without a looper binds to the creating thread's looper, so this must be built
	 * on the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable close = new Runnable() {
		public void run() {
			activity.finish();
		}
	};

	public SplashScreen(Activity activity, SplashConfig config, AdPreferences adPreferences) {
		this.activity = activity;
		this.config = config;
		this.adPreferences = adPreferences;
	}

	/**
	 * Shows the splash screen.
	 */
	public void show(Bundle savedInstanceState) {
		TextView view = new TextView(activity);
		view.setText(config.text);
		view.setGravity(Gravity.CENTER);
		activity.setContentView(view);
		// The close runs after duration ms unless stayOpen removes it first.
		handler.postDelayed(close, config.duration);
	}

	/**
	 * Test mode: keeps the splash screen until the activity is closed.
	 */
	public void stayOpen() {
		// Removes only the pending close. The activity stays until something else finishes it.
		handler.removeCallbacks(close);
	}

	/**
	 * The activity pauses: closes it.
	 */
	public void pause() {
		// The timer is cancelled first, so the pending close does not call finish a second time
		// later.
		stayOpen();
		activity.finish();
	}
}
