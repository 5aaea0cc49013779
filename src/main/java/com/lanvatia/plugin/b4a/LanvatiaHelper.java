/*
 * Wraps the MobileCore offerwall and slider-menu library for a B4A activity and turns its
 * callbacks into B4A events. init must run first, because it stores the BA and its activity, which
 * every later call reads. Most methods check mBaActivity for null and do nothing, or return false
 * or "", until then. Offerwall-ready and confirmation callbacks, and widget-click broadcasts
 * caught by mSliderReceiver, are all forwarded through mBa.raiseEvent under lower-cased event
 * names. The two provideContentView methods wrap the app's "activity_main" layout in the slider
 * and then move the B4A view group into that layout's "dummy" container.
 */
package com.lanvatia.plugin.b4a;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import anywheresoftware.b4a.BA;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.IOnOfferwallReadyListener;
import com.ironsource.mobilcore.MCEWidgetTextProperties;
import com.ironsource.mobilcore.MobileCore;

@BA.Version(0.1f)
@BA.ActivityObject
@BA.ShortName("LanvatiaHelper")
public class LanvatiaHelper implements CallbackResponse, IOnOfferwallReadyListener {
	private static final String TAG = "LanvatiaHelper";
	
	/**
	 * These are library type names exposed as strings, so B4A code can compare the argument of the
	 * OnConfirmation event against them.
	 */
	public static final String OFFERWALL_BACK = CallbackResponse.TYPE.OFFERWALL_BACK.toString();		
	public static final String OFFERWALL_NO_CONNECTION = CallbackResponse.TYPE.OFFERWALL_NO_CONNECTION.toString();
	public static final String OFFERWALL_QUIT = CallbackResponse.TYPE.OFFERWALL_QUIT.toString();
	
	/**
	 * These are the string keys accepted by setWidgetTextProperty and getWidgetTextProperty, and
	 * each one is mapped back to its matching MCEWidgetTextProperties constant.
	 */
	public static final String WIDGET_PROPERTY_MAIN_TEXT = MCEWidgetTextProperties.MAIN_TEXT.toString();
	public static final String WIDGET_PROPERTY_SECONDARY_TEXT = MCEWidgetTextProperties.SECONDARY_TEXT.toString();
	public static final String WIDGET_PROPERTY_BADGE_TEXT = MCEWidgetTextProperties.BADGE_TEXT.toString();
	
	/**
	 * Only init assigns these fields, and all the null checks on mBaActivity below rely on them
	 * staying null until then.
	 */
	private BA mBa;
	private Activity mBaActivity;
	
	
	/**
	 * Keeps the BA and its activity for later calls, then starts MobileCore with the token at
	 * DEBUG log level; the token is also written to the log.
	 */
	public void init(BA ba, String lanvatiaToken){
		Log.i(TAG, "init, lanvatiaToken=" + lanvatiaToken);		
		
		mBa = ba;
		mBaActivity = mBa.activity;
		MobileCore.init(mBaActivity, lanvatiaToken, MobileCore.LOG_TYPE.DEBUG);		
	}
	
	/**
	 * The layout and view ids are looked up by name at runtime in BA.packageName, so the app must
	 * contain a layout "activity_main" holding a LinearLayout with id "dummy". mBaActivity is read
	 * here without a null check, so init must come first.
	 */
	public void provideContentViewWithSlider() {
		int mainLayout = mBaActivity.getResources().getIdentifier("activity_main", "layout", BA.packageName);
		MobileCore.getSlider().setContentViewWithSlider(mBaActivity, mainLayout);
		int dummyId = mBaActivity.getResources().getIdentifier("dummy", "id", BA.packageName);
		LinearLayout dummy = mBaActivity.findViewById(dummyId);
		// put the B4A layout into the dummy container
		dummy.addView(mBa.vg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		// bringToFront raises the container to the top of its parent's drawing order, so the B4A
		// views are drawn over their siblings.
		dummy.bringToFront();
	}
	
	/**
	 * Works like provideContentViewWithSlider but also passes the slider a raw resource, named by
	 * widgetsJsonFileName and looked up in the activity's own package. A name that is not found
	 * resolves to id 0.
	 */
	public void provideContentViewWithSliderStaticJson(BA ba, String widgetsJsonFileName) {
		int mainLayout = mBaActivity.getResources().getIdentifier("activity_main", "layout", BA.packageName);		
		final int jsonFile = mBaActivity.getResources().getIdentifier(
			widgetsJsonFileName, "raw", mBaActivity.getPackageName());
		
		MobileCore.getSlider().setContentViewWithSlider(mBaActivity, mainLayout, jsonFile);
		int dummyId = mBaActivity.getResources().getIdentifier("dummy", "id", BA.packageName);
		LinearLayout dummy = mBaActivity.findViewById(dummyId);
		// put the B4A layout into the dummy container
		dummy.addView(mBa.vg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		dummy.bringToFront();
	}
	
	public void openUrl(BA ba, String urlName, boolean isOfferwallUrl) {
		Log.i(TAG, "openUrl, url=" + urlName + ", internal=" + isOfferwallUrl);
		
		if (mBaActivity != null) {
			MobileCore.openUrl(mBaActivity, urlName, isOfferwallUrl);
		}
	}
	
	public void showOfferwall() {
		Log.i(TAG, "showOfferwall");
		
		if (mBaActivity != null) {
			// Passing this registers the helper as the CallbackResponse, so the result of showing
			// the wall arrives in onConfirmation.
			MobileCore.showOfferWall(mBaActivity, this);
		}
	}
	
	public void showOfferwallForce(BA ba, boolean forceShow) {
		Log.i(TAG, "showOfferwall, forceShow=" + forceShow);
		
		if (mBaActivity != null) {
			MobileCore.showOfferWall(mBaActivity, this, forceShow);
		}
	}
	
	public boolean isOfferwallReady() {
		Log.i(TAG, "isOfferwallReady");
		
		// Returns false before init without calling MobileCore.
		return mBaActivity != null? MobileCore.isOfferwallReady() : false;
	}
	
	public void refreshOffers() {
		Log.i(TAG, "refreshOffers");
		
		if (mBaActivity != null) {
			MobileCore.refreshOffers();
		}
		
	}
	
	public void addOnOfferwallReadyListener(BA ba, boolean isOneTimeListener) {
		Log.i(TAG, "addOnOfferwallReadyLisnter, isOneTimeListener=" + isOneTimeListener);
		
		if (mBaActivity != null) {
			// The helper itself is the listener, so readiness reaches B4A through
			// onOfferWallReady; isOneTimeListener is passed on unchanged.
			MobileCore.addOfferWallReadyListener(this, isOneTimeListener);
		}
	}

	@Override
	public void onOfferWallReady() {
		// The B4A event "onofferwallready" is raised with the fixed string "onOfferWallReady" as
		// its argument.
		Log.i(TAG, "onOfferWallReady");
		
		//the event name must be lower case
		mBa.raiseEvent(this, "OnOfferWallReady".toLowerCase(), "onOfferWallReady");		
	}
	
	public void registerWidgetReceiver() {
		if (mBaActivity != null) {
			// Calls must be paired with unregisterWidgetReceiver, because Android throws
			// IllegalArgumentException when unregistering a receiver that is not registered.
			mBaActivity.registerReceiver(mSliderReceiver, 
					new IntentFilter("com.ironsource.mcslidermenu.MCWidgetCallbackAction"));
		}
	}
	
	public void unregisterWidgetReceiver() {
		if (mBaActivity != null) {
			mBaActivity.unregisterReceiver(mSliderReceiver);
		}
	}
	
	@Override
	public void onConfirmation(TYPE responseType) {
		Log.i(TAG, "onConfirmation, responseType=" + responseType);
		
		// The B4A event "onconfirmation" carries the enum name, which matches one of the
		// OFFERWALL_ constants above.
		mBa.raiseEvent(this, "OnConfirmation".toLowerCase(), responseType.toString());
	}

	BroadcastReceiver mSliderReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast whose "callbackId" extra is missing or empty is logged and then dropped
			// without raising an event.
			String callbackId = intent.getStringExtra("callbackId");	
			Log.i(TAG, "mSliderReceiver onReceive, callbackId=" + callbackId);
			
			if (!TextUtils.isEmpty(callbackId)) {
				//the event name must be lower case
				mBa.raiseEvent(LanvatiaHelper.this, "OnWidgetClick".toLowerCase(), callbackId);
			}
		}
	};
	
	
	// #################### slider ###########################
	public void setWidgetTextProperty(BA ba, String widgetId, String widgetTextProperty, String value) {
		if (mBaActivity != null) {			
			// An unrecognised key leaves this null, so the call is skipped silently; the same
			// mapping is repeated in getWidgetTextProperty.
			MCEWidgetTextProperties mcePropertyName = null;
			
			if (WIDGET_PROPERTY_MAIN_TEXT.equals(widgetTextProperty)) {
				mcePropertyName = MCEWidgetTextProperties.MAIN_TEXT;
			} else if (WIDGET_PROPERTY_SECONDARY_TEXT.equals(widgetTextProperty)) {
				mcePropertyName = MCEWidgetTextProperties.SECONDARY_TEXT;
			} else if (WIDGET_PROPERTY_BADGE_TEXT.equals(widgetTextProperty)) {
				mcePropertyName = MCEWidgetTextProperties.BADGE_TEXT;
			}
			
			if (mcePropertyName != null) {
				MobileCore.getSlider().setWidgetTextProperty(widgetId, mcePropertyName, value);
			}
		}
	}
	
	public String getWidgetTextProperty(BA ba, String widgetId, String widgetTextProperty) {
		// "" is returned before init or for an unrecognised key; otherwise the slider's value is
		// returned.
		String text = "";
		
		if (mBaActivity != null) {
			MCEWidgetTextProperties mcePropertyName = null;
			
			if (WIDGET_PROPERTY_MAIN_TEXT.equals(widgetTextProperty)) {
				mcePropertyName = MCEWidgetTextProperties.MAIN_TEXT;
			} else if (WIDGET_PROPERTY_SECONDARY_TEXT.equals(widgetTextProperty)) {
				mcePropertyName = MCEWidgetTextProperties.SECONDARY_TEXT;
			} else if (WIDGET_PROPERTY_BADGE_TEXT.equals(widgetTextProperty)) {
				mcePropertyName = MCEWidgetTextProperties.BADGE_TEXT;
			}
			
			if (mcePropertyName != null) {
				text = MobileCore.getSlider().getWidgetTextProperty(widgetId, mcePropertyName);				
			}
		}
		
		return text;
	}
	
	public void setWidgetIconResource(BA ba, String widgetId, String drawableName) {
		if (mBaActivity != null) {
			//the res id need to be read in runtime, because it is defined as R.drawable in activity package
			int resId = mBaActivity.getResources().getIdentifier(drawableName, "drawable", mBaActivity.getPackageName());
			Log.d(TAG, "setWidgetIconResource | resId=" + resId);
			// getIdentifier returns 0 when no drawable of that name exists, so an unknown name
			// changes nothing and only appears in the debug log.
			if (resId != 0){
				MobileCore.getSlider().setWidgetIconResource(widgetId, resId);
			}
		}
	}
	
	/**
	 * Open, close and toggle all pass animate through, and before init they do nothing.
	 */
	public void openSliderMenu(BA ba, boolean animate) {
		if (mBaActivity != null) {
			MobileCore.getSlider().openSliderMenu(animate);
		}
	}
	
	public void closeSliderMenu(BA ba, boolean animate) {
		if (mBaActivity != null) {
			MobileCore.getSlider().closeSliderMenu(animate);
		}
	}
	
	public void toggleSliderMenu(BA ba, boolean animate) {
		if (mBaActivity != null) {
			MobileCore.getSlider().toggleSliderMenu(animate);
		}
	}
	
	/**
	 * showWidget and hideWidget take the same widget ids that the slider reports in OnWidgetClick.
	 */
	public void showWidget(BA ba, String widgetId) {
		if (mBaActivity != null) {
			MobileCore.getSlider().showWidget(widgetId);
		}
	}
	
	public void hideWidget(BA ba, String widgetId) {
		if (mBaActivity != null) {
			MobileCore.getSlider().hideWidget(widgetId);
		}
	}
	
	public void setEmphasizedWidget(BA ba, String widgetId) {
		if (mBaActivity != null) {
			MobileCore.getSlider().setEmphasizedWidget(widgetId);
		}
	}
	
	/**
	 * Return boolean indicated whether the slider is open or not
	 */
	public boolean isSliderMenuOpen() {
		// Returns false before init without touching the slider.
		return mBaActivity != null? MobileCore.getSlider().isSliderMenuOpen() : false;
	}
	
	
}
