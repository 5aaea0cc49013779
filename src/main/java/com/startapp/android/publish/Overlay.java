package com.startapp.android.publish;

/**
 * The overlay's state.
 */
public class Overlay {
	// the overlay is no longer wanted, so an app wall shown as an overlay closes at once
	public static boolean dismissed = false;
}
