/*
 * Shows either an ad wall page or a splash screen in one activity, choosing the mode in onCreate
 * by whether the intent carries a "SplashConfig" extra. In AppWall mode, onCreate registers
 * closeReceiver, records the orientation and files directory and locks rotation. The first
 * onResume, while webView is still null, then builds the page through setUpContent. setUpContent
 * loads either inline HTML from the "html" extra or a file under the files directory named by
 * "fileUrl". AppWallWebViewClient then sends each clicked link to a smart redirect or to the
 * browser, according to the smartRedirects flags. onDestroy unregisters the receivers only in
 * AppWall mode.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.startapp.android.publish.d.Logger;
import com.startapp.android.publish.d.Requests;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashScreen;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The activity to display app wall.
 *
 */
public class AppWallActivity extends Activity {

	/**
	 * This is the absolute path of getFilesDir(), set in onCreate in AppWall mode, and it is the
	 * root that a "fileUrl" path must resolve inside.
	 */
	private String filesPath;
	private WebView webView;
	private ActivityMode mode;
	/**
	 * Holds one flag per ad index from the "smartRedirect" extra: true sends a clicked link
	 * through Requests.smartRedirect, false opens it in the browser.
	 */
	private boolean[] smartRedirects;
	/**
	 * The orientation at creation, which onPause compares against to decide whether to send the
	 * hide broadcast.
	 */
	private int initialOrientation;
	private String localUrl = null;
	boolean suppressed = false;
	private boolean overlay = false;
	/**
	 * This is non-null only while the overlay's dismiss receiver is registered; the delayed
	 * runnable and onDestroy clear it.
	 */
	private DismissActivityReceiver dismissReceiver = null;
	private SplashConfig splashConfig = null;
	private SplashScreen splashScreen;
	private boolean testModeActive = false;
	private boolean testMode = false;

	private enum ActivityMode {
		AppWall,
		Splash
	}
	
	/*
	 * The activity content depends on the intent parameters
	 */
	private void setUpContent(){
		Intent currentIntent = getIntent();		
		
		//do not trigger the impression when overlay is enabled
		if (!overlay) {
			// Init the tracking URLs - if exist
			String[] trackingUrls = currentIntent.getStringArrayExtra("tracking");
			// One impression is sent per tracking URL each time this runs, and onResume lets it
			// run only while webView is null.
			if(trackingUrls!=null){
				for(int i =0; i<trackingUrls.length; i++){
					Logger.log(Log.DEBUG, "StartAppWall.AppWallActivity"+"Sending Impression: ["+trackingUrls[i]+"]");
					Requests.sendImpression(this, trackingUrls[i]);
				}
			}
		}
		smartRedirects = currentIntent.getBooleanArrayExtra("smartRedirect");
		// Without the extra, index 0 counts as a smart redirect. A link index above 0 then falls
		// outside the array, and shouldOverrideUrlLoading catches that.
		if(smartRedirects==null){
			smartRedirects = new boolean[1];
			smartRedirects[0] = true;
		}
		boolean offerWall = currentIntent.getBooleanExtra("offerWall", false);
		
		if(offerWall){
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			String htmlData = currentIntent.getStringExtra("html");
			// JavaScript interface calls run on a WebView background thread, so finish is posted
			// back to the UI thread.
			webView.addJavascriptInterface(new JsInterface(new Runnable(){
				public void run() {
					runOnUiThread( new Runnable(){
						public void run() {
							AppWallActivity.this.finish();
						}
					});
				}
			}), "startappwall");
			try{
				// Passing the page as base64 stops characters such as '#' and '%' from being read
				// as URL syntax by loadData.
				byte[] touse = htmlData.getBytes("UTF-8");
				String encoded = Base64.encodeToString(touse, Base64.DEFAULT);
				webView.loadData(encoded, "text/html; charset=utf-8", "base64");
			} catch (UnsupportedEncodingException e) {
				Logger.log(Log.ERROR, "StartAppWall.AppWallActivityError converting HTML Page");
			}
		} else {
			webView = new WebView(getApplicationContext());

			webView.setBackgroundColor(0xFF777777);
		
			getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(0xFF777777);
			
			webView.getSettings().setJavaScriptEnabled(true); 
			webView.setWebChromeClient(new WebChromeClient());
			webView.setVerticalScrollBarEnabled(false); 
			webView.setHorizontalScrollBarEnabled(false);
			// swallow move events so the page does not scroll
			webView.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View view, MotionEvent event) {
					// Returning true consumes only move events, so taps, which arrive as down and
					// up, still reach the page.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
			webView.addJavascriptInterface(new JsInterface(new Runnable(){
				public void run() {
					runOnUiThread( new Runnable(){
						public void run() {
							AppWallActivity.this.finish();
						}
					});
				}
			}), "startappwall");
			String path = currentIntent.getStringExtra("fileUrl");
			// Paths that resolve outside filesPath are rejected and the activity finishes, though
			// the rest of setUpContent still runs.
			if (isInFilesDir(path)) {
				localUrl = "file:///"+filesPath+"/"+path; 
				webView.loadUrl(localUrl);
			} else {
				Logger.log(Log.ERROR, "StartAppWall.AppWallActivityError invalid file path");
				finish();
			}
		}
		 
	     webView.setWebViewClient(new AppWallWebViewClient());
		
		setContentView(webView);
		
		dismissReceiver = null;
		// For 700 ms a DISMISS_ACTIVITY broadcast finishes this activity. After that, the runnable
		// drops the receiver and broadcasts DISMISS_OVERLAY. The receiver is set below before the
		// runnable can run, because both happen on the main thread.
		if (overlay) {
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
				public void run() {
					if (dismissReceiver != null) {
						//attempt to unregister the dismiss broadcast receiver. We don't mind if the a broadcast receiver was not registered
						try{
							unregisterReceiver(dismissReceiver);
						} catch (Exception e){
							Logger.log(Log.ERROR, "AppWallActivity::onCreate::run - ["+String.valueOf(e.getClass())+"]");
						}
						dismissReceiver = null;
					}
					//send broadcast to dismiss the overlay activity
					sendBroadcast( new Intent("com.startapp.android.publish.DISMISS_OVERLAY") );
				}
		    }, 700);
			//create the receiver to be notified to close the activity
			dismissReceiver = new DismissActivityReceiver();
			dismissReceiver.setActivity(this);
			registerReceiver(dismissReceiver , new IntentFilter("com.startapp.android.publish.DISMISS_ACTIVITY"));
		}
	}

	private boolean isInFilesDir(String path) {
		try {
			// Canonical paths resolve "..", "." and symbolic links before the prefix test, so
			// "../shared_prefs/a.xml" under "/data/app/files" becomes
			// "/data/app/shared_prefs/a.xml" and fails.
			String base = new File(filesPath).getCanonicalPath();
			String target = new File(filesPath + "/" + path).getCanonicalPath();
			// The added separator keeps a sibling such as "/data/app/files2" from matching base
			// "/data/app/files". A path that resolves to the base itself also fails, because it
			// lacks the trailing separator.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only AppWall mode registers this receiver in onCreate, and it finishes the activity on any
	 * "CloseAdActivity" broadcast.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			finish();
		}
	};

	private void openUrlInActivity(String url) {
		// The activity finishes when Requests.smartRedirect runs the callback, and onPause cancels
		// any redirect still pending.
		Requests.smartRedirect(this, url, 5000, new Runnable() {
			public void run() {
				AppWallActivity.this.finish();
			}
		});
	}
	
    /**
     * Pins the orientation the screen has now. Rotations 0 and 90 map to plain portrait or
     * landscape, and 180 and 270 map to the reverse variants. Example: a landscape screen at
     * ROTATION_270 requests REVERSE_LANDSCAPE on API 9 and above. Up to FROYO (API 8) the reverse
     * constants do not exist, so the plain ones are used. Any other orientation value requests
     * nothing.
     */
    private void lockOrientation(){
		int currentOrientation = this.getResources().getConfiguration().orientation;
		int rotation = getWindowManager().getDefaultDisplay().getOrientation();
		int reverseOrientation = Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		int reverseLandscapeOrientation = Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    	
		switch (rotation) {
	    	case Surface.ROTATION_0:
	    	case Surface.ROTATION_90:
	    		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    		}
	    		break;
	    	case Surface.ROTATION_180:
	    	case Surface.ROTATION_270:
	    		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	    			setRequestedOrientation(reverseOrientation);
	    		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	    			setRequestedOrientation(reverseLandscapeOrientation);
	    		}
	    		break;
    	}
    }
  
  	private void openInBrowser(String url){
  		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(url));
		// NEW_TASK is needed to start the browser in its own task, apart from this activity, which
		// is then destroyed and finished.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(browserIntent);
		if(webView!=null){
			webView.destroy();
		}
		finish();
  	}
  	
	private class AppWallWebViewClient extends WebViewClient {
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log(Log.VERBOSE, "MyWebViewClient::shouldOverrideUrlLoading - ["+url+"]");
			// The index is read from the last '&'-separated part. For example, "...&index=2"
			// yields smartRedirects[2], while "index=2&x=5" yields 5. A parse failure or an
			// out-of-range index returns false, so the WebView loads the URL itself.
			if(url.contains("index=")){
				try{
					String [] urlProperties = url.split("&");
					String indexPropertie = urlProperties[urlProperties.length-1];
					String [] indexProperties = indexPropertie.split("=");
					int idx = Integer.parseInt(indexProperties[1]);
					if(smartRedirects[idx]){
						openUrlInActivity(url);
					} else {
						openInBrowser(url);
					}
				} catch (Exception e){
					Logger.log(Log.ERROR, "StartAppWall.AppWallActivityError while trying parsing index from url");
					return false;
				}
			} else {
				if (smartRedirects[0]){
					openUrlInActivity(url);
				} else {
					openInBrowser(url);
				}
			}
			// Returning true stops the WebView from loading the URL that was handed off.
			return true;
		}
	}

  	 @Override  
  	 public void onConfigurationChanged(Configuration newConfig) {
  		 Logger.log(Log.VERBOSE,"AppWallActivity::onConfigurationChanged orientation - ["+newConfig.orientation+"]");  
  		 super.onConfigurationChanged(newConfig);  
  	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(Log.VERBOSE,"AppWallActivity::onCreate");
		
		splashConfig = getIntent().getParcelableExtra("SplashConfig");
		
		if (splashConfig != null){
			AdPreferences adPreferences = getIntent().getParcelableExtra("AdPreference");
			if (adPreferences == null){
				adPreferences = new AdPreferences();
			}
			// requestWindowFeature must come before any content view is set, so both branches call
			// it here, before setUpContent calls setContentView in onResume.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mode = ActivityMode.Splash;
			testMode = getIntent().getBooleanExtra("testMode", false);
			splashScreen = new SplashScreen(this, splashConfig, adPreferences);
			splashScreen.show(savedInstanceState);
		} else {
			initialOrientation = getResources().getConfiguration().orientation;
			mode = ActivityMode.AppWall;
			// Registered only in AppWall mode, which matches onDestroy unregistering it only in
			// that mode.
			registerReceiver(closeReceiver, new IntentFilter("com.startapp.android.CloseAdActivity"));
			//check if the activity is shown as an overlay
			overlay = getIntent().getBooleanExtra("overlay", false);
			// finish is only requested here, so onCreate carries on with the rest of its setup.
			if (overlay && Overlay.dismissed){
				finish();
			}
			
			filesPath = getFilesDir().getAbsolutePath();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			lockOrientation();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log(Log.VERBOSE,"AppWallActivity::onDestroy");
		if (mode == ActivityMode.AppWall){
			//unregister the broadcast receiver
			if(dismissReceiver != null){
				try{
					unregisterReceiver(dismissReceiver);
				} catch (Exception e){
					Logger.log(Log.ERROR, "AppWallActivity::onDestroy - ["+String.valueOf(e.getClass())+"]");
				}
			}
			if(closeReceiver!=null){
				unregisterReceiver(closeReceiver);
			}
			closeReceiver = null;
			dismissReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In splash test mode, the first volume-down press keeps the splash open and shows a
		// toast. A volume-up press after that closes the activity. Back is always swallowed in
		// splash mode.
		if (testMode && mode == ActivityMode.Splash){
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (!testModeActive) {
					testModeActive = true;
					splashScreen.stayOpen();
					Toast.makeText(this,"Test Mode", Toast.LENGTH_SHORT).show();

					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (testModeActive) {
					finish();
					return true;
				}
			}
		}
		if (mode == ActivityMode.Splash && keyCode == KeyEvent.KEYCODE_BACK) { 
			return true; 
		}
		
	   return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		Logger.log(Log.VERBOSE,"AppWallActivity::onPause");	
		super.onPause();
		if (mode == ActivityMode.AppWall){
			// The hide broadcast is skipped when the orientation differs from the one at creation.
			if (initialOrientation == getResources().getConfiguration().orientation){
				sendBroadcast(new Intent("com.startapp.android.HideDisplayBroadcastListener")); 
			}
		} else if (mode == ActivityMode.Splash){
			splashScreen.pause();
		}
		// Any pending smart redirect is cancelled on every pause, in either mode.
		Requests.cancelSmartRedirect();
	}
	
	@Override
	protected void onRestart() {
		Logger.log(Log.VERBOSE,"AppWallActivity::onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Logger.log(Log.VERBOSE,"AppWallActivity::onResume");
		// Setup is deferred to the first resume, and later resumes reuse the existing WebView.
		if (mode == ActivityMode.AppWall && webView == null){
			setUpContent();
		}
		super.onResume();
	}
	
	/**
	 * Broadcast Receiver to get notified to dismiss the activity.<br>
	 *
	 */
	public static class DismissActivityReceiver extends BroadcastReceiver {
		//when the activity is null we ignore this
		private Activity activity = null;
		
		/**
		 * Once set, the activity is finished on every broadcast this receiver gets.
		 */
		public void setActivity(Activity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent){
			Logger.log(Log.VERBOSE, "DismissActivityBroadcastReceiver::onReceive - action = ["+intent.getAction()+"]");
			if(activity != null){
				activity.finish();
			}
		}
	}
}
