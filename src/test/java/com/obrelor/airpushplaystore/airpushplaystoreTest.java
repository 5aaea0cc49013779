/*
 * Checks that airpushplaystore hands each call to the ad SDK, seen through the log lines the SDK
 * writes under its tag. Initialize must build the SDK only once, even when called twice, and each
 * start or show method must reach the SDK method of the same name, in call order.
 */
package com.obrelor.airpushplaystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import anywheresoftware.b4a.BA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class airpushplaystoreTest {
	private airpushplaystore ads = new airpushplaystore();

	/**
	 * Collects the messages under the SDK's tag in the order they were logged.
	 */
	private List<String> logs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirPlay")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void initializeMakesTheSdkOnce() {
		BA ba = new BA(Robolectric.buildActivity(Activity.class).setup().get(), null);
		ads.Initialize(ba, "key");
		ads.Initialize(ba, "key");
		assertEquals(1, logs().size());
		assertTrue(logs().get(0).startsWith("AirPlay activity="));
	}

	@Test
	public void eachAdReachesTheSdkCallOfItsName() {
		ads.Initialize(new BA(Robolectric.buildActivity(Activity.class).setup().get(), null), "key");
		ads.startSmartWallAd();
		ads.startOverlayAd();
		ads.startAppWall();
		ads.startLandingPageAd();
		ads.showRichMediaInterstitialAd();
		ads.startVideoAd();
		// subList(1, 7) skips the first line, which Initialize writes when it builds the SDK.
		assertEquals(Arrays.asList("startSmartWallAd", "startOverlayAd", "startAppWall", "startLandingPageAd",
				"showRichMediaInterstitialAd", "startVideoAd"), logs().subList(1, 7));
	}
}
