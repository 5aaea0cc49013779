// Stand-in for the AirPlay ad SDK (ad services are not rebuilt): each call logs which ad the app asked for.
package com.airsdk.airplay;

import android.app.Activity;
import android.util.Log;

public class AirPlay {
	private static final String TAG = "AirPlay";

	public interface AdListener { }

	public AirPlay(Activity activity, AdListener listener, boolean caching) {
		Log.i(TAG, "AirPlay activity=" + activity.getLocalClassName() + ", caching=" + caching);
	}

	public void startSmartWallAd() {
		Log.i(TAG, "startSmartWallAd");
	}

	public void startOverlayAd() {
		Log.i(TAG, "startOverlayAd");
	}

	public void startAppWall() {
		Log.i(TAG, "startAppWall");
	}

	public void startLandingPageAd() {
		Log.i(TAG, "startLandingPageAd");
	}

	public void showRichMediaInterstitialAd() {
		Log.i(TAG, "showRichMediaInterstitialAd");
	}

	public void startVideoAd() {
		Log.i(TAG, "startVideoAd");
	}
}
