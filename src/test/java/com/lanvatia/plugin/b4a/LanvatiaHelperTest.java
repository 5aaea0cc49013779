/*
 * Tests LanvatiaHelper under Robolectric with a Host activity that records every event it
 * receives. Every test calls init first, except the one checking that calls made before init do
 * nothing. Results are checked through the events list, the helper's getters, the log lines the
 * SDK writes under its tag, and the view tree the slider builds.
 */
package com.lanvatia.plugin.b4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanvatiaHelperTest {
	/**
	 * A broadcast with this action and a callbackId extra is what the widget receiver treats as a
	 * widget click.
	 */
	private static final String WIDGET_ACTION = "com.ironsource.mcslidermenu.MCWidgetCallbackAction";

	/** Plays the B4A app: receives the helper's events. */
	public static class Host extends Activity {
		/**
		 * Each handler appends here, clicks with a prefix, so tests can assert both the order and
		 * which handler ran.
		 */
		List<String> events = new ArrayList<String>();

		public void onofferwallready(String name) {
			events.add(name);
		}

		public void onconfirmation(String type) {
			events.add(type);
		}

		public void onwidgetclick(String callbackId) {
			events.add("click " + callbackId);
		}
	}

	private Host host;
	private BA ba;
	private LanvatiaHelper helper = new LanvatiaHelper();

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		ba = new BA(host, new FrameLayout(host));
	}

	/**
	 * Gives the message of the newest line under the SDK's tag, or null when nothing was logged;
	 * the first test relies on the null to show that the calls before init had no effect.
	 */
	private String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobileCore");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/**
	 * Looks up the view with id dummy in the app package's resources; the slider is expected to
	 * hold the B4A layout as that view's first child.
	 */
	private ViewGroup dummy(Activity activity) {
		return (ViewGroup) activity.findViewById(activity.getResources().getIdentifier("dummy", "id", BA.packageName));
	}

	@Test
	public void initStartsTheSdkAndCallsBeforeItDoNothing() {
		helper.openUrl(ba, "http://offers.test/", true);
		helper.showOfferwall();
		helper.refreshOffers();
		helper.setWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT, "x");
		helper.openSliderMenu(ba, false);
		assertEquals(null, lastLog());
		assertFalse(helper.isOfferwallReady());
		assertFalse(helper.isSliderMenuOpen());
		// Before init the getter answers an empty string, not null.
		assertEquals("", helper.getWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT));
		assertTrue(host.events.isEmpty());

		helper.init(ba, "token");
		// init is expected to log its token and DEBUG as the log type.
		assertEquals("init token=token, logType=DEBUG", lastLog());
	}

	@Test
	public void contentViewShowsTheB4ALayoutInsideTheSlider() {
		helper.init(ba, "token");
		helper.provideContentViewWithSlider();
		assertSame(ba.vg, dummy(host).getChildAt(0));

		// A second Host and BA check the static-JSON variant, whose named JSON is expected to set
		// the offers widget's main text to Free apps.
		Host other = Robolectric.buildActivity(Host.class).setup().get();
		BA otherBa = new BA(other, new FrameLayout(other));
		helper.init(otherBa, "token");
		helper.provideContentViewWithSliderStaticJson(otherBa, "widgets");
		assertSame(otherBa.vg, dummy(other).getChildAt(0));
		assertEquals("Free apps", helper.getWidgetTextProperty(otherBa, "offers", LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT));
	}

	@Test
	public void offerwallAnswersReachTheApp() {
		helper.init(ba, "token");
		// Expected trace: showOfferwall with no offers raises OFFERWALL_NO_CONNECTION, and
		// showOfferwallForce raises OFFERWALL_BACK. After the listener and two refreshes,
		// onOfferWallReady arrives once, and the next showOfferwall raises OFFERWALL_BACK again.
		helper.showOfferwall();
		helper.showOfferwallForce(ba, true);
		assertFalse(helper.isOfferwallReady());
		helper.addOnOfferwallReadyListener(ba, true);
		helper.refreshOffers();
		helper.refreshOffers();
		assertTrue(helper.isOfferwallReady());
		helper.showOfferwall();
		assertEquals(Arrays.asList(LanvatiaHelper.OFFERWALL_NO_CONNECTION, LanvatiaHelper.OFFERWALL_BACK,
				"onOfferWallReady", LanvatiaHelper.OFFERWALL_BACK), host.events);
	}

	@Test
	public void openUrlHandsOnUrlAndFlag() {
		helper.init(ba, "token");
		helper.openUrl(ba, "http://offers.test/", true);
		assertEquals("openUrl url=http://offers.test/, offerwall=true", lastLog());
	}

	@Test
	public void widgetClicksRaiseTheirIdWhileRegistered() {
		helper.init(ba, "token");
		helper.registerWidgetReceiver();
		host.sendBroadcast(new Intent(WIDGET_ACTION).putExtra("callbackId", "offers"));
		// An empty callbackId is expected to raise nothing, and the games click sent after
		// unregistering must not arrive, leaving only click offers.
		host.sendBroadcast(new Intent(WIDGET_ACTION).putExtra("callbackId", ""));
		// Broadcasts are delivered on the main looper, so it is idled before the events are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		helper.unregisterWidgetReceiver();
		host.sendBroadcast(new Intent(WIDGET_ACTION).putExtra("callbackId", "games"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("click offers"), host.events);
	}

	@Test
	public void widgetTextsByPropertyName() {
		helper.init(ba, "token");
		for (String property : Arrays.asList(LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT,
				LanvatiaHelper.WIDGET_PROPERTY_SECONDARY_TEXT, LanvatiaHelper.WIDGET_PROPERTY_BADGE_TEXT)) {
			helper.setWidgetTextProperty(ba, "offers", property, property + " value");
		}
		// An unknown property name is ignored on set and reads back as an empty string.
		helper.setWidgetTextProperty(ba, "offers", "TITLE", "x");
		assertEquals("MAIN_TEXT value", helper.getWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT));
		assertEquals("SECONDARY_TEXT value", helper.getWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_SECONDARY_TEXT));
		assertEquals("BADGE_TEXT value", helper.getWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_BADGE_TEXT));
		assertEquals("", helper.getWidgetTextProperty(ba, "offers", "TITLE"));
	}

	@Test
	public void widgetIconAndVisibility() {
		helper.init(ba, "token");
		helper.setWidgetIconResource(ba, "offers", "widget_icon");
		int icon = host.getResources().getIdentifier("widget_icon", "drawable", host.getPackageName());
		assertTrue(icon != 0);
		assertEquals("setWidgetIconResource offers resId=" + icon, lastLog());
		// A drawable name that does not resolve must log nothing, so the last line is still the
		// one for widget_icon.
		helper.setWidgetIconResource(ba, "offers", "no_such_icon");
		assertEquals("setWidgetIconResource offers resId=" + icon, lastLog());
		helper.hideWidget(ba, "offers");
		assertEquals("hideWidget offers", lastLog());
		helper.showWidget(ba, "offers");
		assertEquals("showWidget offers", lastLog());
		helper.setEmphasizedWidget(ba, "offers");
		assertEquals("setEmphasizedWidget offers", lastLog());
	}

	@Test
	public void sliderMenuOpensClosesAndToggles() {
		helper.init(ba, "token");
		// isSliderMenuOpen must follow each call; the toggle starts from closed and so ends open.
		helper.openSliderMenu(ba, true);
		assertTrue(helper.isSliderMenuOpen());
		helper.closeSliderMenu(ba, true);
		assertFalse(helper.isSliderMenuOpen());
		helper.toggleSliderMenu(ba, true);
		assertTrue(helper.isSliderMenuOpen());
	}
}
