/*
 * Runs the three B4A libraries under Robolectric against a host activity, the way an app would,
 * and then opens AppWallActivity twice: once with a wall page written to the app's files folder
 * and once with a splash config. Results are printed to stdout. ShadowLog is pointed at stdout so
 * that the log lines the SDK calls write also appear. App plays the B4A module, because
 * BA.raiseEvent finds the method to call among its public methods by event name.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import com.lanvatia.plugin.b4a.LanvatiaHelper;
import com.obrelor.airpushplaystore.airpushplaystore;
import com.startapp.android.publish.AppWallActivity;
import com.startapp.android.publish.splash.SplashConfig;
import com.veltaro.mesappflood.MESAppFlood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The start: plays the B4A app that loads the three libraries, and starts AppWallActivity as an app would.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/** The B4A app's module: it receives LanvatiaHelper's events. */
	public static class App extends Activity {
		/**
		 * BA.raiseEvent matches the event name against public method names exactly, so these
		 * lowercase names must stay as they are for the helper's events to arrive.
		 */
		public void onofferwallready(String name) {
			System.out.println("event onofferwallready: " + name);
		}

		public void onconfirmation(String type) {
			System.out.println("event onconfirmation: " + type);
		}

		public void onwidgetclick(String callbackId) {
			System.out.println("event onwidgetclick: " + callbackId);
		}
	}

	/**
	 * Returns the first child of the activity's content frame, which is the view passed to
	 * setContentView; callers cast it to WebView or TextView depending on the mode started.
	 */
	private View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void run() throws Exception {
		// Sends Android log output to stdout, so the SDK calls, which report only through the log,
		// are visible in the run.
		ShadowLog.stream = System.out;
		App app = Robolectric.buildActivity(App.class).setup().get();
		// The FrameLayout is the B4A layout that provideContentViewWithSlider later places inside
		// the slider.
		BA ba = new BA(app, new FrameLayout(app));

		airpushplaystore airpush = new airpushplaystore();
		airpush.Initialize(ba, "sample-app-key");
		airpush.startSmartWallAd();

		MESAppFlood appFlood = new MESAppFlood();
		appFlood.initialise(ba, "sample-app-key", "sample-secret");
		appFlood.showFullScreen(ba);

		LanvatiaHelper lanvatia = new LanvatiaHelper();
		lanvatia.init(ba, "sample-token");
		lanvatia.provideContentViewWithSlider();
		// The B4A layout only gains a parent once the slider has put it inside its own view.
		System.out.println("B4A layout in the slider's dummy: " + (ba.vg.getParent() != null));
		lanvatia.setWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT, "Free apps");
		System.out.println("widget text: " + lanvatia.getWidgetTextProperty(ba, "offers", LanvatiaHelper.WIDGET_PROPERTY_MAIN_TEXT));
		// The listener is registered before refreshOffers so that a refresh can raise
		// onofferwallready on App.
		lanvatia.addOnOfferwallReadyListener(ba, true);
		lanvatia.refreshOffers();
		lanvatia.showOfferwall();

		// AppWallActivity resolves fileUrl against getFilesDir and finishes on a path that leaves
		// it, so the page must be written there first.
		FileOutputStream out = app.openFileOutput("wall.html", Activity.MODE_PRIVATE);
		out.write("<html><body><a href=\"market://details?id=sample&index=0\">Sample app</a></body></html>".getBytes("UTF-8"));
		out.close();
		Activity wall = Robolectric.buildActivity(AppWallActivity.class, new Intent(app, AppWallActivity.class).putExtra("fileUrl", "wall.html")).setup().get();
		System.out.println("app wall loaded: " + shadowOf((WebView) content(wall)).getLastLoadedUrl());

		SplashConfig config = new SplashConfig();
		config.text = "Welcome";
		// With a SplashConfig extra the same activity shows the splash text instead of a wall; the
		// config travels in the intent as a Parcelable.
		Activity splash = Robolectric.buildActivity(AppWallActivity.class, new Intent(app, AppWallActivity.class).putExtra("SplashConfig", config)).setup().get();
		System.out.println("splash shows: " + ((TextView) content(splash)).getText());
	}
}
