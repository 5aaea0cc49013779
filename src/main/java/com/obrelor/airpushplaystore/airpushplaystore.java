/*
 * Exposes AirPlay ad formats to B4A by forwarding each call to a single AirPlay instance created
 * in Initialize.
 */
package com.obrelor.airpushplaystore;

import anywheresoftware.b4a.BA;

import com.airsdk.airplay.AirPlay;

@BA.Version(1.00f)

@BA.ShortName("airpushplaystore")
@BA.Author("Sample Author")
@BA.ActivityObject
public class airpushplaystore {
	private AirPlay _airplay;

	public airpushplaystore() {
	}
	
	public void Initialize(BA ba, String appKey){
		// Repeated calls keep the first instance.
		if (_airplay == null) {
			_airplay = new AirPlay(ba.activity, null, false);
		}
	}
	
	/**
	 * Every start and show method dereferences _airplay, so Initialize must run before any of
	 * them.
	 */
	public void startSmartWallAd() {
		_airplay.startSmartWallAd();
	}

	public void startOverlayAd() {
		_airplay.startOverlayAd();
	}

	public void startAppWall() {
		_airplay.startAppWall();
	}

	public void startLandingPageAd() {
		_airplay.startLandingPageAd();
	}

	public void showRichMediaInterstitialAd() {
		_airplay.showRichMediaInterstitialAd();
	}
	
	public void startVideoAd() {
		_airplay.startVideoAd();
	}
}
