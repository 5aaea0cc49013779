package com.startapp.android.publish;

import android.webkit.JavascriptInterface;

/**
 * The object the wall's page reaches as startappwall.
 */
public class JsInterface {
	private Runnable closeCallback;

	public JsInterface(Runnable closeCallback) {
		this.closeCallback = closeCallback;
	}

	/**
	 * The page calls this on a WebView thread, not the main thread.
	 */
	@JavascriptInterface
	public void closeAd() {
		closeCallback.run();
	}
}
