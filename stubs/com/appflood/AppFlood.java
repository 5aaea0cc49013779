// Stand-in for the AppFlood ad SDK (ad services are not rebuilt): each call logs which ad the app asked for.
package com.appflood;

import android.content.Context;
import android.util.Log;

public class AppFlood {
	private static final String TAG = "AppFlood";

	public static final int NOTIFICATION_STYLE_BANNER = 1;
	public static final int NOTIFICATION_STYLE_TEXT = 2;

	public static void initialize(Context context, String appKey, String secretKey, int adTypes) {
		Log.i(TAG, "initialize key=" + appKey + ", secret=" + secretKey + ", adTypes=" + adTypes);
	}

	public static void showFullScreen(Context context) {
		Log.i(TAG, "showFullScreen");
	}

	public static void showPanel(Context context, int style) {
		Log.i(TAG, "showPanel style=" + style);
	}

	public static void showList(Context context, int type) {
		Log.i(TAG, "showList type=" + type);
	}

	public static void showNotification(Context context, boolean showDialog, int style) {
		Log.i(TAG, "showNotification showDialog=" + showDialog + ", style=" + style);
	}
}
