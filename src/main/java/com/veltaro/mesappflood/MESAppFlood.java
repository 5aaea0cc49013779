/*
 * Forwards B4A calls to the static AppFlood API, always passing the activity taken from the BA.
 * initialise starts the library with the app key, the secret key and a fixed integer option.
 */
package com.veltaro.mesappflood;

import anywheresoftware.b4a.BA;

import com.appflood.AppFlood;

@BA.Version(1.2f)

@BA.ShortName("MESAppFlood") 
@BA.ActivityObject 
public class MESAppFlood {
	
	public MESAppFlood() {
	}
	
	public void initialise(BA ba, String appkey, String secretkey) {
		AppFlood.initialize( ba.activity , appkey, secretkey, 63);
	}
	
	public void showFullScreen(BA ba) {
		AppFlood.showFullScreen( ba.activity );
	}
	
	public void showPanel(BA ba) {
		// The panel and list methods each pass a fixed integer to AppFlood.
		AppFlood.showPanel( ba.activity , 1);								
	}
		
	public void showListGame(BA ba) {
		// The three list methods differ only in the integer passed to AppFlood.showList.
		AppFlood.showList( ba.activity , 0);
	}
		
	public void showListApp(BA ba) {
		AppFlood.showList( ba.activity , 1);
	}
		
	public void showListAll(BA ba) {
		AppFlood.showList( ba.activity , 2);				
	}

	public void showBannerNotifications(BA ba, Boolean showDialog) {
		// The two notification methods differ only in the style constant, and showDialog is passed
		// through unchanged.
		AppFlood.showNotification( ba.activity , showDialog , AppFlood.NOTIFICATION_STYLE_BANNER);				
	}

	public void showTextNotifications(BA ba, Boolean showDialog) {
		AppFlood.showNotification( ba.activity , showDialog , AppFlood.NOTIFICATION_STYLE_TEXT);				
	}

	}
