/*
 * Checks that MESAppFlood passes each call on to the ad SDK with the right arguments, read back
 * from the log lines the SDK writes under its tag. Each test builds its own activity and BA, so no
 * state carries over between calls.
 */
package com.veltaro.mesappflood;

import static org.junit.Assert.assertEquals;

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
public class MESAppFloodTest {
	private MESAppFlood appFlood = new MESAppFlood();

	private BA ba() {
		return new BA(Robolectric.buildActivity(Activity.class).setup().get(), null);
	}

	private List<String> logs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppFlood")) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void initialiseHandsOnKeySecretAndAdTypes() {
		appFlood.initialise(ba(), "app-key", "secret");
		// The key and secret must arrive unchanged, and initialise is expected to pass 63 as the
		// ad types.
		assertEquals(Arrays.asList("initialize key=app-key, secret=secret, adTypes=63"), logs());
	}

	@Test
	public void showsFullScreenAndPanel() {
		BA ba = ba();
		appFlood.showFullScreen(ba);
		appFlood.showPanel(ba);
		// showFullScreen takes no options, and showPanel is expected to use style 1.
		assertEquals(Arrays.asList("showFullScreen", "showPanel style=1"), logs());
	}

	@Test
	public void showsTheListOfEachType() {
		BA ba = ba();
		appFlood.showListGame(ba);
		appFlood.showListApp(ba);
		appFlood.showListAll(ba);
		// The game, app and all lists map to types 0, 1 and 2, in that order.
		assertEquals(Arrays.asList("showList type=0", "showList type=1", "showList type=2"), logs());
	}

	@Test
	public void showsNotificationsInEachStyleWithTheDialogFlag() {
		BA ba = ba();
		appFlood.showBannerNotifications(ba, true);
		appFlood.showTextNotifications(ba, false);
		// Banner maps to the SDK's banner style 1 and text to style 2, while the dialog flag
		// passes through unchanged.
		assertEquals(Arrays.asList("showNotification showDialog=true, style=1", "showNotification showDialog=false, style=2"), logs());
	}
}
