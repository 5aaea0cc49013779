// Stand-in for the B4A runtime's BA (the B4A host can't be had here): only the members the libraries use.
package anywheresoftware.b4a;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class BA {
	public @interface Version { float value(); }
	public @interface ShortName { String value(); }
	public @interface Author { String value(); }
	public @interface ActivityObject { }

	public static String packageName;
	public Activity activity;
	public ViewGroup vg;

	/** The app's side: its activity and its B4A layout. */
	public BA(Activity activity, ViewGroup vg) {
		this.activity = activity;
		this.vg = vg;
		packageName = activity.getPackageName();
	}

	/** Calls the app module's public method named as the event, as a B4A app receives it; null when there is none. */
	public Object raiseEvent(Object sender, String event, Object... params) {
		for (Method method : activity.getClass().getMethods()) {
			if (method.getName().equals(event)) {
				try {
					return method.invoke(activity, params);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}
}
