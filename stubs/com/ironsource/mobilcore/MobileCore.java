// Stand-in for the mobileCore SDK (ad services are not rebuilt): keeps the offer wall's and the slider's state and logs the rest.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class MobileCore {
	private static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		DEBUG
	}

	private static Slider slider = new Slider();
	private static boolean offersReady;
	// each ready listener, and whether it is told once only
	private static Map<IOnOfferwallReadyListener, Boolean> readyListeners = new LinkedHashMap<IOnOfferwallReadyListener, Boolean>();

	public static void init(Activity activity, String token, LOG_TYPE logType) {
		Log.i(TAG, "init token=" + token + ", logType=" + logType);
		slider = new Slider();
		offersReady = false;
		readyListeners.clear();
	}

	public static Slider getSlider() {
		return slider;
	}

	public static void openUrl(Activity activity, String url, boolean isOfferwallUrl) {
		Log.i(TAG, "openUrl url=" + url + ", offerwall=" + isOfferwallUrl);
	}

	public static void showOfferWall(Activity activity, CallbackResponse response) {
		showOfferWall(activity, response, false);
	}

	public static void showOfferWall(Activity activity, CallbackResponse response, boolean forceShow) {
		if (!offersReady && !forceShow) {
			response.onConfirmation(CallbackResponse.TYPE.OFFERWALL_NO_CONNECTION);
			return;
		}
		Log.i(TAG, "showOfferWall");
		response.onConfirmation(CallbackResponse.TYPE.OFFERWALL_BACK);
	}

	public static boolean isOfferwallReady() {
		return offersReady;
	}

	public static void refreshOffers() {
		offersReady = true;
		for (Map.Entry<IOnOfferwallReadyListener, Boolean> entry : new LinkedHashMap<IOnOfferwallReadyListener, Boolean>(readyListeners).entrySet()) {
			if (entry.getValue()) {
				readyListeners.remove(entry.getKey());
			}
			entry.getKey().onOfferWallReady();
		}
	}

	public static void addOfferWallReadyListener(IOnOfferwallReadyListener listener, boolean isOneTimeListener) {
		readyListeners.put(listener, isOneTimeListener);
	}

	public static class Slider {
		// widget id + "/" + property name -> text
		private final Map<String, String> texts = new HashMap<String, String>();
		private boolean open;

		public void setContentViewWithSlider(Activity activity, int layout) {
			activity.setContentView(layout);
		}

		public void setContentViewWithSlider(Activity activity, int layout, int widgetsJson) {
			setContentViewWithSlider(activity, layout);
			try {
				JSONObject widgets = new JSONObject(new Scanner(activity.getResources().openRawResource(widgetsJson), "UTF-8").useDelimiter("\\A").next());
				for (Iterator<String> ids = widgets.keys(); ids.hasNext();) {
					String id = ids.next();
					JSONObject widget = widgets.getJSONObject(id);
					for (Iterator<String> names = widget.keys(); names.hasNext();) {
						String name = names.next();
						texts.put(id + "/" + name, widget.getString(name));
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		public void setWidgetTextProperty(String widgetId, MCEWidgetTextProperties property, String value) {
			texts.put(widgetId + "/" + property, value);
		}

		public String getWidgetTextProperty(String widgetId, MCEWidgetTextProperties property) {
			String text = texts.get(widgetId + "/" + property);
			return text == null ? "" : text;
		}

		public void setWidgetIconResource(String widgetId, int resId) {
			Log.i(TAG, "setWidgetIconResource " + widgetId + " resId=" + resId);
		}

		public void showWidget(String widgetId) {
			Log.i(TAG, "showWidget " + widgetId);
		}

		public void hideWidget(String widgetId) {
			Log.i(TAG, "hideWidget " + widgetId);
		}

		public void setEmphasizedWidget(String widgetId) {
			Log.i(TAG, "setEmphasizedWidget " + widgetId);
		}

		public void openSliderMenu(boolean animate) {
			open = true;
		}

		public void closeSliderMenu(boolean animate) {
			open = false;
		}

		public void toggleSliderMenu(boolean animate) {
			open = !open;
		}

		public boolean isSliderMenuOpen() {
			return open;
		}
	}
}
