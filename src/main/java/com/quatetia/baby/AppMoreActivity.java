/*
 * Shows a locally stored HTML page in a WebView and lets that page drive the app: a script bridge
 * named "Android" launches an installed package (or offers its store page) and closes the screen.
 * Every navigation goes through openUrl, which keeps pages under the saved "base/" directory
 * inside the WebView and hands all other URLs to the system. The back key goes to ExitActivity. If
 * the page file is missing, the WebView stays empty.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatetia.baby.recommended.NewReObjectList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppMoreActivity extends Activity {  
	private WebView showWV;
	ArrayList<String> appPkgList = new ArrayList<String>();
	private final String adName = "snooker";
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ad);
		initView();
	}
	
	private void initView(){
		showWV = (WebView) findViewById(R.id.showWV);
		showWV.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the annotated WebAppInterface methods through the global object
		// Android, e.g. Android.JSOnClick(pkg) or Android.JSOnClose().
		showWV.addJavascriptInterface(new WebAppInterface(this), "Android");
		showWV.requestFocus();
		// This anonymous override makes the same openUrl call as MyWebViewClient; returning true
		// stops the WebView from loading the URL by itself.
		showWV.setWebViewClient(new MyWebViewClient() {  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				return openUrl(view, url);  
			}  
		});  
		WebSettings ws = showWV.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);
		showWV.getSettings().setSupportZoom(false); 
		showWV.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		showWV.getSettings().setBuiltInZoomControls(true);
		
		// The path is saveDirPath + "base/snooker/index1.html", which lies inside the directory
		// isLocalAdPage accepts, so links between such pages stay in the WebView.
		String path = NewReObjectList.saveDirPath+"base/" + adName + "/index1.html";
		if(new File(path).exists()){
			Log.e("test", "adName is exists... ");
			showWV.loadUrl("file://" + path);
		}	
	}
	
	public class WebAppInterface {
	    Context mContext;
	    
	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Launch the given package, or offer to open its market page if it is not installed */
	    @JavascriptInterface
	    public void JSOnClick(final String pkgName) {
			// This is null when the package is not installed or has no launchable activity, and
			// that case falls through to the store dialog.
			Intent mIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
			if(mIntent != null){
				startActivity(mIntent);
			}
			else{
				new AlertDialog.Builder(AppMoreActivity.this)
						.setTitle(getResources().getString(R.string.txt_quit_title))
						.setMessage(getResources().getString(R.string.txt_info_note))
						.setIcon(R.drawable.menu_icon_more_over)
						.setPositiveButton(getResources().getString(R.string.txt_game_down),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkgName));
										try {
											// The catch keeps the screen open when no app can
											// handle the market: scheme.
											startActivity(marketIntent);
										} catch (ActivityNotFoundException e) {
											Log.e("test", "no activity for " + marketIntent.getData());
										}
									}
								}).show();
			}
	    }
	    
	    @JavascriptInterface
	    public void JSOnClose(){
	    	// Closes the screen directly, skipping the ExitActivity step that the back key takes.
	    	AppMoreActivity.this.finish();
	    }
	} 
	
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openUrl(view, url);
        }
    }

	/**
	 * Returns true in every case, so the WebView never navigates on its own. Local pages are
	 * loaded explicitly; anything else becomes an ACTION_VIEW intent, which is logged and dropped
	 * if no app handles it.
	 */
	private boolean openUrl(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if (isLocalAdPage(uri)) {
			view.loadUrl(url);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Log.e("test", "no activity for " + url);
			}
		}
		return true;
	}

	private boolean isLocalAdPage(Uri uri) {
		if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and symbolic links before the prefix test, so a file
			// URL that steps out of base/ is rejected. The trailing separator stops a sibling
			// directory such as base2/ from matching. Any IOException counts as not local.
			String base = new File(NewReObjectList.saveDirPath + "base/").getCanonicalPath() + File.separator;
			String target = new File(uri.getPath()).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		Intent intent = new Intent();
		intent.setClass(this, ExitActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
