package com.startapp.android.publish.d;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * The app wall's requests: impressions and smart redirects.
 */
public class Requests {
	// the smart redirect under way, null when there is none or it was cancelled
	private static Object redirect = null;

	/**
	 * Sends an impression: requests the url once, off the main thread.
	 */
	public static void sendImpression(Context context, final String url) {
		// Network calls on the main thread throw, hence the thread. A failure is only logged and
		// never retried.
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Reading the response code sends the request. The body is never read.
					connection.getResponseCode();
					connection.disconnect();
				} catch (IOException e) {
					Logger.log(Log.ERROR, "Requests::sendImpression error [" + url + "] - [" + e + "]");
				}
			}
		}).start();
	}

	/**
	 * Smart redirect: follows the url's redirects for at most timeout ms, then opens the address they end at and runs done.
	 */
	public static void smartRedirect(final Context context, final String url, final int timeout, final Runnable done) {
		// Each call gets a new token. A later call or cancelSmartRedirect replaces it, so the
		// older result is dropped below.
		final Object token = new Object();
		redirect = token;
		new Thread(new Runnable() {
			public void run() {
				final String target = follow(url, System.currentTimeMillis() + timeout);
				// The activity starts, and done runs, on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (redirect != token) {
							return;
						}
						redirect = null;
						Logger.log(Log.DEBUG, "Requests::smartRedirect opening [" + target + "]");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
						// NEW_TASK is needed because context need not be an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						done.run();
					}
				});
			}
		}).start();
	}

	/**
	 * Cancels the smart redirect under way.
	 */
	public static void cancelSmartRedirect() {
		redirect = null;
	}

	private static String follow(String url, long deadline) {
		try {
			while (url.startsWith("http")) {
				// With 5000 ms given and 1200 ms spent on earlier hops, each timeout of the next
				// hop is 3800 ms.
				int left = (int) (deadline - System.currentTimeMillis());
				if (left <= 0) {
					break;
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Each hop is followed by hand, so a redirect to a non-http scheme is still seen
				// and returned.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(left);
				connection.setReadTimeout(left);
				int code = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				if (code / 100 != 3 || location == null) {
					break;
				}
				url = new URI(url).resolve(location).toString();
			}
		} catch (Exception e) {
			Logger.log(Log.ERROR, "Requests::smartRedirect error following [" + url + "] - [" + e + "]");
		}
		return url;
	}
}
