/*
 * Drives AppWallActivity through Robolectric with intents whose extras pick its mode: a wall page
 * file from the files folder, offer wall HTML, or a splash config. Tests that need the network use
 * a local HttpServer on a free port that records each request path. Impressions and redirects run
 * on background threads, so those tests poll with sleeps and idle the main looper. Other checks
 * read the WebView's shadow, the started activities, the broadcasts the application sent and its
 * registered receivers.
 */
package com.startapp.android.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.startapp.android.publish.splash.SplashConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppWallActivityTest {
	private HttpServer server;
	/**
	 * The server's threads write to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private List<String> requests = new CopyOnWriteArrayList<String>();

	/** Serves 127.0.0.1: /redirect answers a redirect to a market link, anything else 200. */
	private String serve() throws IOException {
		// Port 0 lets the system pick a free port; serve returns the base URL with the port it
		// got.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI().getPath());
				boolean redirect = exchange.getRequestURI().getPath().equals("/redirect");
				if (redirect) {
					exchange.getResponseHeaders().set("Location", "market://details?id=app");
				}
				// A length of -1 sends no body. The 302 points at a market address, where
				// following stops because it does not start with http.
				exchange.sendResponseHeaders(redirect ? 302 : 200, -1);
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Only tests that call serve create a server, so it may be null here.
		if (server != null) {
			server.stop(0);
		}
	}

	private ActivityController<AppWallActivity> controller(Intent intent) {
		return Robolectric.buildActivity(AppWallActivity.class, intent).setup();
	}

	private AppWallActivity start(Intent intent) {
		return controller(intent).get();
	}

	private Intent wall() {
		return new Intent(RuntimeEnvironment.getApplication(), AppWallActivity.class).putExtra("fileUrl", "wall.html");
	}

	private WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Calls the page client's shouldOverrideUrlLoading directly, as a link click would; true means
	 * the activity handled the url itself.
	 */
	private boolean clicked(Activity activity, String url) {
		return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True when any broadcast the application has sent so far carries this action.
	 */
	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loadsTheFileFromTheFilesFolderOnly() {
		AppWallActivity activity = start(wall());
		// fileUrl is resolved against getFilesDir and loaded as a file URL.
		assertEquals("file:///" + activity.getFilesDir().getAbsolutePath() + "/wall.html", shadowOf(webView(activity)).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		// A path that climbs out of the files folder must finish the activity and log invalid file
		// path.
		activity = start(wall().putExtra("fileUrl", "../shared_prefs/secret.xml"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("StartAppWall").toString().contains("invalid file path"));
	}

	@Test
	public void offerWallShowsTheHtmlAndItsPageCanCloseIt() {
		Intent intent = new Intent().putExtra("offerWall", true).putExtra("html", "<p>Offers</p>");
		AppWallActivity activity = start(intent);
		String data = shadowOf(webView(activity)).getLastLoadData().data;
		// The WebView receives the HTML base64 encoded, so it is decoded before comparing.
		assertEquals("<p>Offers</p>", new String(Base64.decode(data, Base64.DEFAULT)));
		((JsInterface) shadowOf(webView(activity)).getJavascriptInterface("startappwall")).closeAd();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void impressionsAreSentOnceButNotForAnOverlay() throws Exception {
		String host = serve();
		// An overlay wall must send no impression, so /overlay must never appear among the
		// requests.
		start(wall().putExtra("overlay", true).putExtra("tracking", new String[] { host + "/overlay" }));
		ActivityController<AppWallActivity> controller = controller(wall().putExtra("tracking", new String[] { host + "/one", host + "/two" }));
		WebView shown = webView(controller.get());
		// Pausing and resuming must keep the same WebView and must not send the impressions again.
		controller.pause().resume();
		assertSame(shown, webView(controller.get()));
		// Polls up to 100 times at 50 ms each for the two requests, then waits another 200 ms so
		// that a late extra request would still be counted.
		for (int i = 0; i < 100 && requests.size() < 2; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertEquals(2, requests.size());
		assertTrue(requests.contains("/one") && requests.contains("/two"));
	}

	@Test
	public void smartRedirectOpensTheAddressTheRedirectsEndAt() throws Exception {
		AppWallActivity activity = start(wall());
		// A click on /redirect starts a smart redirect: a background thread follows the 302 to the
		// market link, then posts to the main looper to start the view intent and finish.
		assertTrue(clicked(activity, serve() + "/redirect"));
		Intent opened = null;
		// Each round sleeps so the thread can progress, then idles the main looper so that the
		// posted opening can run.
		for (int i = 0; i < 100 && opened == null; i++) {
			Thread.sleep(50);
			idle();
			opened = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("market://details?id=app", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksFollowTheSmartRedirectFlagOfTheirIndex() {
		// One smartRedirect flag per link, picked by the link's index query parameter. index=x is
		// not a usable index, and the click is left unhandled. index=1 maps to false, so the url
		// is opened as it is in a view intent and the wall finishes.
		AppWallActivity activity = start(wall().putExtra("smartRedirect", new boolean[] { true, false }));
		assertFalse(clicked(activity, "http://ads.test/app?index=x"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(clicked(activity, "http://ads.test/app?id=7&index=1"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads.test/app?id=7&index=1", browser.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void overlayDismissesItselfAndClosesOnRequest() {
		AppWallActivity activity = start(wall().putExtra("overlay", true));
		// The dismiss broadcast finishes the overlay at once, but DISMISS_OVERLAY is expected only
		// after the looper has run 700 ms ahead.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.startapp.android.publish.DISMISS_ACTIVITY"));
		idle();
		assertTrue(activity.isFinishing());
		assertFalse(broadcast("com.startapp.android.publish.DISMISS_OVERLAY"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertTrue(broadcast("com.startapp.android.publish.DISMISS_OVERLAY"));
	}

	@Test
	public void closesOnBroadcastHidesOnPauseAndUnregistersOnDestroy() {
		ActivityController<AppWallActivity> controller = controller(wall());
		// Pausing is expected to send the hide broadcast, and destroying must leave no receiver
		// registered with the application.
		controller.pause();
		assertTrue(broadcast("com.startapp.android.HideDisplayBroadcastListener"));
		controller.stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

		AppWallActivity activity = start(wall());
		// A CloseAdActivity broadcast must finish a running wall.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.startapp.android.CloseAdActivity"));
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashShowsTheConfigTextThenCloses() {
		SplashConfig config = new SplashConfig();
		config.text = "Welcome";
		AppWallActivity activity = start(new Intent().putExtra("SplashConfig", config));
		assertEquals("Welcome", ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// Back is consumed during the splash (onKeyDown returns true), and the splash still closes
		// once config.duration has passed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.duration));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashTestModeStaysUntilVolumeUp() {
		SplashConfig config = new SplashConfig();
		AppWallActivity activity = start(new Intent().putExtra("SplashConfig", config).putExtra("testMode", true));
		// In test mode, volume down shows a Test Mode toast and stops the close timer, so even
		// twice the duration leaves the activity open; volume up then finishes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals("Test Mode", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.duration * 2));
		assertFalse(activity.isFinishing());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void locksTheOrientationItStartedIn() {
		// The land qualifier starts the device in landscape, and the activity must request that
		// same orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start(wall()).getRequestedOrientation());
	}
}
