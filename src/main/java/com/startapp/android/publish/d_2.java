package com.startapp.android.publish;

/**
 * a: the overlay is no longer wanted, so an app wall shown as an overlay closes at once.
 */
public class d_2 {
	public static boolean a = false;
}
