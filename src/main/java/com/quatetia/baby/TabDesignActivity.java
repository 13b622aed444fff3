/*
 * Main screen holding five tabs, each showing an activity behind an icon indicator. Changing tabs
 * triggers a vibration, and when the network check reports a non-zero status a background thread
 * starts the ad list update. The TabHost is kept in a static field so other classes can reach it.
 */
package com.quatetia.baby;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.quatetia.baby.recommended.NewReObjectList;
import com.quatetia.baby.util.RingUtil;

public class TabDesignActivity extends TabActivity {
	private final String TAB1 = "TAB1";
	private final String TAB2 = "TAB2";
	private final String TAB3 = "TAB3";
	private final String TAB4 = "TAB4";
	private final String TAB5 = "TAB5";

	private Context mContext = TabDesignActivity.this;

	/**
	 * Static and shared; reassigned each time this activity is created.
	 */
	public static TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);

		mTabHost = getTabHost();
		// Tab order sets the indices 0 to 4 used by setCurrentTab.
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB1)
				.setIndicator(
						getMenuItem(R.drawable.menu_icon_tj_ispressed,
								(TAB1)))
				.setContent(new Intent(this,LocalActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB2)
				.setIndicator(
						getMenuItem(R.drawable.menu_icon_zyk_ispressed,
								(TAB2)))
				.setContent(new Intent(this,NetworkActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB3)
				.setIndicator(
						getMenuItem(R.drawable.menu_icon_xgj_ispressed,
								(TAB3)))
				.setContent(new Intent(this,ToolsActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB4)
				.setIndicator(
						getMenuItem(R.drawable.menu_icon_scj_ispressed,
								(TAB4)))
				.setContent(new Intent(this,MyFavActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB5)
				.setIndicator(
						getMenuItem(R.drawable.menu_icon_more_ispressed,
								(TAB5)))
				.setContent(new Intent(this, AppMoreActivity.class)));
		// Opens on the first tab, LocalActivity.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				RingtoneApp.runVibrator();
			}
		});
		
		// Any non-zero status starts the update; zero skips it.
		if(RingUtil.checkNetworkStatus(this)!=0){			
			AdUpdateThread adTh = new AdUpdateThread();
			adTh.start();
		}
	}
	/**
	 * Runs NewReObjectList.startUpdate off the main thread; any exception is printed and dropped.
	 */
	public class  AdUpdateThread extends Thread{
		@Override
		public void run() {
			try {
				NewReObjectList.startUpdate();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only the icon of the inflated tab_item layout is set here.
	 */
	public View getMenuItem(int imgID, String textID) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout addview = (LinearLayout) inflater.inflate(R.layout.tab_item, null);
		ImageView iv_tabitem = (ImageView) addview.findViewById(R.id.icon);
		iv_tabitem.setBackgroundResource(imgID);

		return addview;
	}

}
