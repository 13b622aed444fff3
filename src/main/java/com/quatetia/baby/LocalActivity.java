/*
 * Lists the audio files in the app's local ringtone folder as a scrollable list in which one row
 * at a time can play and one row at a time can be expanded to show a toolbar. onCreate checks
 * external storage, builds the views and fills mList from the folder; the adapter binds each
 * RingInfo to a recycled row view. Taps go through buttonListener, which either plays the row,
 * toggles its toolbar, sets it as ringtone, notification, alarm or contact ringtone, toggles it as
 * a favourite or opens it in the editor. Play and expand state live both in each RingInfo and in
 * the inherited current-position fields, and getView re-applies them whenever a row is rebound.
 */
package com.quatetia.baby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.ImageCache;
import com.quatetia.baby.util.OtherUtil;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingInfoList;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.RingtoneSetting;
import com.quatetia.baby.util.ViewExpandAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each adapter position is an index into mList, and getElement, the click handlers and the hide
 * helpers all rely on that mapping.
 */
public class LocalActivity extends Base_Activity {

	private ListView listView;
	private MyAdapter mAdapter;
	private Button btnGo;

	//用于联系人铃声设置回调的路径
	private String mRingtonePath = "";		

	/**
	 * Holds the rings in the order getLocalData added them; onCreate replaces the list made here
	 * with a new empty one before filling it.
	 */
	private ArrayList<RingInfo> mList;

	public LocalActivity() {
		mMediaPlayer = new MediaPlayer();
		mList = new ArrayList<RingInfo>();
	}

	/**
	 * Reads the label of this app's own package through the package manager; onCreate shows it as
	 * the list's heading.
	 */
	public String getApplicationName()  
	{  
		PackageManager pm = null;  
		ApplicationInfo applicationInfo=null;  
		try  
		{  
			//得到应用程序的包管理器  
			pm = getApplicationContext().getPackageManager();  
			//得到当前应用程序的ApplicationInfo  
			applicationInfo=pm.getApplicationInfo(getPackageName(), 0);  

		}  
		catch  
		( PackageManager.NameNotFoundException e)  
		{  
			applicationInfo = null;  
		}  
		String strName=(String)pm.getApplicationLabel(applicationInfo); 
		return strName;  
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up its views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_rm_list);

		TextView tTextView=(TextView) findViewById(R.id.netCategoryName);
		tTextView.setText(getApplicationName());

		RingUtil.setSubFolder(getPackageName());
		mList = new ArrayList<RingInfo>();

		initView();
		// initView must run first, since it creates mAdapter.
		listView.setAdapter(mAdapter);		
		mVisibleItemCount = listView.getChildCount();

		//读取SDCard的相关信息
		String strStatus = Environment.getExternalStorageState();

		// A read-only or shared card shows an alert whose OK button finishes the activity, and no
		// files are read. Any other state that isn't fully mounted still shows the no-card alert
		// but then tries to read the folder anyway.
		if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		} else if (strStatus.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		} else {
			if (!(strStatus.equals(Environment.MEDIA_MOUNTED))) {
				showFinalAlert(getResources().getText(R.string.no_sdcard));
			}
			// A failure while reading the folder is only printed, which leaves the list empty
			// instead of closing the screen.
			try {
				//获取数据
				this.getLocalData();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * The position argument isn't read; the row changed is the one at currentPlayViewPos, and
	 * nothing happens if that index is outside mList.
	 */
	@Override
	public void setObjectState(int position, int state)
	{
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null){
			ring.mState = state;
		}
	}

	/**
	 * Returns -1 when currentPlayViewPos doesn't name a row in mList; otherwise returns that row's
	 * mState.
	 */
	@Override
	public int getObjectState(int position)
	{
		int iRet=-1;
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null){
			iRet=ring.mState;
		}
		return iRet;
	}

	/**
	 * Returns null when currentPlayViewPos is out of range, otherwise the full path of the playing
	 * row's file.
	 */
	@Override
	public String getObjectSavePath(int position)
	{
		String strPath = null;		
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null){
			strPath = ring.strDir;
		}
		return strPath;
	}

	/**
	 * Icons for the favourite button in its off and on state, loaded once in initView and swapped
	 * by the favourite click.
	 */
	Drawable unFavDrawable;
	Drawable favDrawable;

	private void initView() {
		unFavDrawable = getResources().getDrawable(R.drawable.xml_sm_collect);
		favDrawable = getResources().getDrawable(R.drawable.xml_sm_collect2);

		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);

		btnGo = (Button) findViewById(R.id.goButton);
		listView = (ListView) findViewById(R.id.lv_list);
		// The adapter's constructor also registers itself as the list's scroll listener, which
		// keeps the visible-range fields current for the hide helpers.
		mAdapter = new MyAdapter(listView);
		//设置单击播放
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Ignores a tap on the row that is already current, so tapping a playing row again
			// doesn't restart it from the start.
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				//震动
				RingtoneApp.runVibrator();


				//去除重复点击
				if ((view != null) && (currentPlayViewPos != position)) {
					//播放铃声
					View btnTitle = view.findViewById(R.id.btn_title);
					View main_frame3 = view.findViewById(R.id.main_frame3);
					View tv_ringtime = view.findViewById(R.id.tv_ringtime);
					SeekBar mSeekBar = (SeekBar)view.findViewById(R.id.play_seek_bar);
					mediaPlayerInPosition(position,btnTitle,main_frame3,tv_ringtime,mSeekBar);
				}
			}

		});

		//连接作者
		btnGo.setOnClickListener(new View.OnClickListener() {

			// Opens a store search for the publisher's apps through an ACTION_VIEW intent.
			@Override
			public void onClick(View v) {

				//震动
				RingtoneApp.runVibrator();

				String myName = "ExamplePublisher";
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setData(Uri
						.parse("http://market.android.com/search?q=pub:" + myName));
				startActivity(installIntent);
			}

		});

		//广告条 	
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);		

		// Find the Ad Container
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);

		// Add the AdView to it
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest= new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	//获取列表大小
	@Override
	public int getDataSourceSize() {
		// Reports how many rings are loaded.
		return mList.size();
	}

	//判定是否为有效文件
	private boolean validFile(String strFName) {
		// Matches the extension without regard to case, so "Song.Mp3" and "clip.AMR" pass, while
		// "a.mp3.bak" doesn't.
		return (strFName.toUpperCase().endsWith(".MP3") || strFName.toUpperCase()
				.endsWith(".AMR"));
	}	

	/**
	 * Rebuilds mList from the files in the local ringtone folder, keeping only plain files with an
	 * accepted extension, in the order the sortByTime comparator gives.
	 */
	protected void getLocalData() {
		if (mList.size() > 0) {
			mList.clear();
		}
		String ringLocalPath=RingtoneApp.getLocalPath();
		File file = new File(ringLocalPath);
		if (file.exists()) {
			File[] subFiles = file.listFiles();

			Arrays.sort(subFiles, new sortByTime());
			
			String strFName = null;
			String strFPath = null;

			for (int iIndex = 0; iIndex < subFiles.length; iIndex++) {
				File curFile = subFiles[iIndex];
				strFName = curFile.getName();
				strFPath = curFile.getAbsolutePath();

				// Folders and other file types are skipped without being added.
				if (curFile.isFile() && validFile(strFName)) {	
					try{
						RingInfo ringInfo=new RingInfo();
						ringInfo.strTitle=curFile.getName();
						ringInfo.strDir=strFPath;
						ringInfo.lFilesize=curFile.length();
						ringInfo.bNormal=true;

						// The icon path swaps the audio extension for .jpg, then for .png. For
						// example, /x/a.mp3 looks for /x/a.jpg first, then /x/a.png.
						String strFPathPart=strFPath.substring(0,strFPath.lastIndexOf("."));
						String strIconJpg=strFPathPart+".jpg";
						String strIconPng=strFPathPart+".png";

						if (fileExist(strIconJpg)){
							ringInfo.strImgIcon=strIconJpg;
						}
						else if (fileExist(strIconPng)){
							ringInfo.strImgIcon=strIconPng;
						}
						else{
							ringInfo.strImgIcon="";
						}

						mList.add(ringInfo);
					}
					catch(Exception ex){
						// A file that fails here is only printed and left out of the list; the
						// remaining files are still read.
						ex.printStackTrace();
					}
				}
			}
		}			
	}

	//警告提示信息
	private void showFinalAlert(CharSequence message) {
		// The dialog can't be cancelled, so the user can only leave through OK, which finishes the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
				getResources().getText(R.string.alert_title_failure)).setMessage(
						message);
		builder.setPositiveButton(R.string.alert_ok_button,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				finish();
			}
		}).setCancelable(false).show();
	}

	//获取每行的数据信息内容
	private Object getElement(int iIndex) {
		// Returns null for a null list or any index outside 0..size-1, so callers can pass stale
		// positions such as an initial currentPlayViewPos.
		return  ((mList != null)&&(iIndex>=0)&&(iIndex<mList.size())) ? mList.get(iIndex):null;
	}

	/**
	 * Makes the tapped row the playing row. It first folds away the player and toolbar of every
	 * other visible row, stops the shared player and resets the mState of every other ring. Then
	 * it shows this row's controls, starts the file at 0 and records the row's seek bar and button
	 * as the ones to update.
	 */
	private void mediaPlayerInPosition(int position,View btnTitle,View mainFrame3,View tv_ringtime,SeekBar seekBar)
	{
		RingInfo ring = (RingInfo)getElement(position);

		if (ring != null) {
			//去除显示重复效果
			Log.e("test", "mFirstVisibleItem = "+mFirstVisibleItem+" mVisibleItemCount = "+mVisibleItemCount);
			// This must run before currentPlayViewPos changes, because hideOtherPlayView only acts
			// when the old playing row is on screen.
			hideOtherPlayView(position);
			hideOtherExpandView(position);

			//停止其他的播放
			RingPlayer.getShareRingPlayer().clear();

			updateListPlayMode(position);
			ring.mState = 1;

			btnTitle.startAnimation(animation_display);
			mainFrame3.startAnimation(animation_display);
			tv_ringtime.setVisibility(View.GONE);
			tv_ringtime.startAnimation(animation_hide);

			btnTitle.setVisibility(View.VISIBLE);
			mainFrame3.setVisibility(View.VISIBLE);

			if((btnTitle!=null)&&(mainFrame3!=null))
			{						
				btnTitle.setBackgroundResource(R.drawable.btn_pause);
				RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
				RingPlayer.getShareRingPlayer().startPlayback(0.0f);
				currentPlayProgress=0;
			}

			// These fields are what updateSeekBar and getView use to find the active row; getView
			// points them at a new view again whenever the row is rebound.
			currentPlayViewPos = position;
			currentPlaySeekBar=seekBar;
			currentBtnTitle=btnTitle;
			updateSeekBar();
		}
	}

	//去除其他的播放效果	
	private void hideOtherPlayView(int position)
	{
		//去除显示重复效果
		mVisibleItemCount =listView.getChildCount();
		// Only runs when the previous playing row is on screen. Child i of the ListView is adapter
		// position mFirstVisibleItem + i. For example, with first visible 5, four children and a
		// tap on 8, rows 5, 6 and 7 are checked, and row 6 is child 1.
		if ((currentPlayViewPos>=mFirstVisibleItem)&&(currentPlayViewPos<mFirstVisibleItem+mVisibleItemCount)) {
			int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {						
				if (startIndex+i!=position) {
					RingInfo otherRing = (RingInfo)getElement(startIndex+i);
					if (otherRing != null) {
						Log.e("test", "otherRing.mState = "+otherRing.mState);
						// Only rows whose state isn't 0 are reset. Their player frame is hidden,
						// the time text is shown again and the seek bar is set back to 0.
						if (otherRing.mState != 0) {

							View vw = listView.getChildAt(i);
							if (vw != null) {
								Log.e("test", " vw not null");
								otherRing.mState = 0;												

								View mbtnTitle = vw.findViewById(R.id.btn_title);
								View mmain_frame3 = vw.findViewById(R.id.main_frame3);
								mbtnTitle.setVisibility(View.GONE);
								mmain_frame3.setVisibility(View.GONE);
								mbtnTitle.startAnimation(animation_hide);
								mmain_frame3.startAnimation(animation_hide);

								View mtv_ringtime = vw.findViewById(R.id.tv_ringtime);
								mtv_ringtime.setVisibility(View.VISIBLE);																						
								mtv_ringtime.startAnimation(animation_display);
								
								SeekBar mSeekBar = (SeekBar)mmain_frame3.findViewById(R.id.play_seek_bar);
								mSeekBar.setProgress(0);		    

							}
						}
					}
				}
			}
		}
	}

	//去除其他的展开效果	
	private void hideOtherExpandView(int position)
	{
		//去除显示重复效果
		mVisibleItemCount =listView.getChildCount();
		// Same visible-range mapping as hideOtherPlayView, but keyed on currentViewPos, the last
		// expanded row. It collapses every other visible row whose bExpandMode is set, with an
		// animation.
		if ((currentViewPos>=mFirstVisibleItem)&&(currentViewPos<mFirstVisibleItem+mVisibleItemCount)) {
			int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {						
				if (startIndex+i!=position) {
					RingInfo otherRing = (RingInfo)getElement(startIndex+i);
					if ((otherRing != null) && otherRing.bExpandMode) {		
						View vw = listView.getChildAt(i);
						if (vw != null) {
							View tmpFooter = vw.findViewById(R.id.footer);
							// The flag is flipped before the animation is built, so the animation
							// is given false and collapses the footer.
							otherRing.bExpandMode=!otherRing.bExpandMode;										
							ViewExpandAnimation expandAnimation = new ViewExpandAnimation(tmpFooter, 500, otherRing.bExpandMode);
							tmpFooter.startAnimation(expandAnimation);

						}
					}
				}
			}
		}
	}

	/**
	 * Toggles the toolbar of the tapped row. It first animates other visible rows closed, then
	 * clears the expand flag of every other ring, so rows that are off screen also bind collapsed
	 * when they are recycled later.
	 */
	private void expandView(int position,ViewHolder viewHolder)
	{
		RingInfo ring = (RingInfo)getElement(position);
		if (ring != null) {
			RelativeLayout footer = viewHolder.footer;
			hideOtherExpandView(position);
			updateListExpand(position);

			//切换展开状态
			ring.bExpandMode=!ring.bExpandMode;										
			ViewExpandAnimation expandAnimation = new ViewExpandAnimation(footer, 500, ring.bExpandMode);
			footer.startAnimation(expandAnimation);

			currentViewPos=position;							
		}
	}

	/**
	 * Clears bExpandMode on every ring except the one at excludeIndex; an index outside the list
	 * clears them all.
	 */
	public void updateListExpand(int excludeIndex)
	{
		for (int i = 0; i < mList.size(); i++) {
			if (i!=excludeIndex) {
				RingInfo ringInfo=mList.get(i);
				ringInfo.bExpandMode=false;
			}
		}
	}

	/**
	 * Sets mState to 0 on every ring except the one at excludeIndex.
	 */
	public void updateListPlayMode(int excludeIndex)
	{
		for (int i = 0; i < mList.size(); i++) {
			if (i!=excludeIndex) {
				RingInfo ringInfo=mList.get(i);
				ringInfo.mState=0;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The contact picker is started by the TAG_CONTACT branch; the file path saved in
		// mRingtonePath then is what gets inserted and assigned here.
		if (requestCode == RingtoneSetting.REQUEST_CONTACT) {
			if (data != null) { //是否选择，没选择就不会继续	
				Uri uri = data.getData();
				try {
					// mRingtonePath was stored when the contact button (TAG_CONTACT) was pressed.
					// The contact id is the last path segment of the returned URI, e.g.
					// ".../contacts/42" gives 42; a non-numeric tail throws and is only logged.
					Uri pickedUri= RingtoneSetting.insertDatabase(this,RingtoneSetting.TYPE_CONTACT,mRingtonePath);
					RingtoneSetting.handleRingtonePicked(this,pickedUri,
							Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1,uri.toString().length())));
					Toast.makeText(LocalActivity.this, getString(R.string.custom_set_success),Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// super runs for every request code, including after the contact branch.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Binds mList to row views and tracks the visible range of the list. getCount, getItem and
	 * getView all index mList directly.
	 */
	class MyAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private ListView baseListView;

		public MyAdapter(ListView lstView) {
			baseListView = lstView;
			baseListView.setOnScrollListener(this);
		}

		public int getCount() {
			return (mList == null) ? 0 : mList.size();
		}

		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Carries the holder and position a row had when it was bound; the view's tag, set in
		 * getView, chooses the action.
		 */
		class buttonListener implements View.OnClickListener {
			private ViewHolder viewHolder;
			private int position;
			public buttonListener(ViewHolder vh, int pos) {
				viewHolder = vh;
				position = pos;
			}

			public void onClick(View view) {
				//震动
				RingtoneApp.runVibrator();
				// The tag is an Integer stored by setTag in getView, read back through its string
				// form.
				int tag = Integer.valueOf(view.getTag().toString());
				Log.e("test", "tag = " + tag);

				switch (tag) {
				case TAG_EXPAND:
					expandView(position,viewHolder);
					break;
				case TAG_PLAY:{
					playerClick(position,viewHolder.btn_title,viewHolder.main_frame3,viewHolder.play_seek_bar);
					break;
				}		
				case TAG_CALL:{
					RingInfo ring = (RingInfo)getElement(position);
					if(ring!=null){
						boolean bR=RingtoneSetting.setRingtone(LocalActivity.this,RingtoneManager.TYPE_RINGTONE,ring.strDir);
						if(bR)
							Toast.makeText(LocalActivity.this, getString(R.string.call_set_success),Toast.LENGTH_LONG).show();
						else
							Toast.makeText(LocalActivity.this, getString(R.string.call_set_error),Toast.LENGTH_LONG).show();
					}
					break;
				}
				case TAG_SMS:{
					RingInfo ring = (RingInfo)getElement(position);
					if(ring!=null){
						boolean bR=RingtoneSetting.setRingtone(LocalActivity.this ,RingtoneManager.TYPE_NOTIFICATION,ring.strDir);
						if(bR)
							Toast.makeText(LocalActivity.this, getString(R.string.notification_set_success),Toast.LENGTH_LONG).show();
						else
							Toast.makeText(LocalActivity.this, getString(R.string.notification_set_error),Toast.LENGTH_LONG).show();
						
					}
					break;
				}

				case TAG_CONTACT:{
					RingInfo ring = (RingInfo)getElement(position);
					if(ring != null){
						//开始通讯录设置回调
						mRingtonePath=ring.strDir;											
						// No toast here: the setting is finished in onActivityResult once a
						// contact has been picked.
						RingtoneSetting.setRingtone(LocalActivity.this, RingtoneSetting.TYPE_CONTACT, ring.strDir);
					}
					break;
				}
				case TAG_ALARM:{
					RingInfo ring = (RingInfo)getElement(position);
					if(ring!=null){
						boolean bR=RingtoneSetting.setRingtone(LocalActivity.this,RingtoneManager.TYPE_ALARM,ring.strDir);
						if(bR)
							Toast.makeText(LocalActivity.this, getString(R.string.alarm_set_success),Toast.LENGTH_LONG).show();
						else
							Toast.makeText(LocalActivity.this, getString(R.string.alarm_set_error),Toast.LENGTH_LONG).show();
					}
					break;
				}
				case TAG_COLLECT:{
					RingInfo ring = (RingInfo)getElement(position);
					if (ring != null) {
						// The favourites list is created and registered under "ring_fav" on first
						// use.
						RingInfoList ringInfoList = RingClassDataSet.getRingInfoList("ring_fav");
						if (ringInfoList==null){
							ringInfoList=new RingInfoList("ring_fav");
							RingClassDataSet.AddObjectData(ringInfoList,"ring_fav");
						}

						// True is shown as added, with the filled icon; false is treated as a
						// removal, with the empty icon. The list is saved either way.
						if (ringInfoList.addRingInfo(ring))
						{
							viewHolder.btnCollect.setImageDrawable(favDrawable);

							Toast.makeText(LocalActivity.this,getString(R.string.fav_add_message),Toast.LENGTH_SHORT).show();
						}
						else
						{
							viewHolder.btnCollect.setImageDrawable(unFavDrawable);
							Toast.makeText(LocalActivity.this, getString(R.string.fav_del_message), Toast.LENGTH_SHORT).show();
						}

						RingClassDataSet.SaveObjectData(ringInfoList,"ring_fav");

					}
					break;
				}
				case TAG_CUT:{
					RingInfo ring = (RingInfo)getElement(position);
					if (ring != null) {
						startRingdroidEditor(ring.strDir);
					}
					break;
				}
				default:
					break;
				}
			}
		}

		/**
		 * One holder field is shared by every getView call; each call's listeners capture the
		 * holder that was current when they were created.
		 */
		private ViewHolder holder;

		public View getView(final int position, View convertView, ViewGroup parent) {					
			// A new row is inflated and its child views are looked up once, then cached in a
			// ViewHolder on the view's tag. Each button's tag is the action code that
			// buttonListener switches on.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LocalActivity.this).inflate(R.layout.new_rm_list_item, null);

				holder.img_title = (ImageView) convertView.findViewById(R.id.img_title);
				holder.btn_title = (Button) convertView.findViewById(R.id.btn_title);
				holder.btn_tool = (Button) convertView.findViewById(R.id.btn_tool);

				holder.tv_ringname = (TextView) convertView.findViewById(R.id.tv_ringname);
				holder.tv_ringtime = (TextView) convertView.findViewById(R.id.tv_ringtime);							
				holder.tv_totaltime=(TextView)convertView.findViewById(R.id.tv_totaltime);
				holder.play_seek_bar = (SeekBar) convertView.findViewById(R.id.play_seek_bar);
				holder.btnCall = (ImageView) convertView.findViewById(R.id.btnCall);
				holder.btnSms = (ImageView) convertView.findViewById(R.id.btnSms);
				holder.btnContact = (ImageView) convertView.findViewById(R.id.btnContact);				
				holder.btnAlarm = (ImageView) convertView.findViewById(R.id.btnAlarm);
				holder.btnCollect = (ImageView) convertView.findViewById(R.id.btnCollect);
				holder.btnCut = (ImageView) convertView.findViewById(R.id.btnCut);

				holder.main_frame3 = (LinearLayout) convertView.findViewById(R.id.main_frame3);
				holder.footer = (RelativeLayout) convertView.findViewById(R.id.footer);
				
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);
				
				holder.btn_tool.setTag(TAG_EXPAND);
				holder.btn_title.setTag(TAG_PLAY);
				holder.btnCall.setTag(TAG_CALL);
				holder.btnSms.setTag(TAG_SMS);
				holder.btnContact.setTag(TAG_CONTACT);
				holder.btnAlarm.setTag(TAG_ALARM);
				holder.btnCollect.setTag(TAG_COLLECT);	
				holder.btnCut.setTag(TAG_CUT);	
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RingInfo ring = (RingInfo)getElement(position);
			if (ring != null)
			{
				// New listeners are attached on every bind, because a recycled view can show a
				// different position than before.
				holder.btn_title.setOnClickListener(new buttonListener(holder,position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder,position));
				holder.btnCall.setOnClickListener(new buttonListener(holder,position));
				holder.btnSms.setOnClickListener(new buttonListener(holder,position));
				holder.btnContact.setOnClickListener(new buttonListener(holder,position));				
				holder.btnAlarm.setOnClickListener(new buttonListener(holder,position));
				holder.btnCollect.setOnClickListener(new buttonListener(holder,position));
				holder.btnCut.setOnClickListener(new buttonListener(holder,position));
				
				// Only a lowercase ".mp3" is removed, and underscores become spaces. For example,
				// "my_song.mp3" shows as "my song".
				holder.tv_ringname.setText( ring.strTitle.replace(".mp3", "").replace("_", " "));

				//获取时间
				if( ring.iDuration<1){
					// Duration is read once and cached in the ring; values below 1 are treated as
					// not yet known.
					ring.iDuration=getCurPlayerDuration(ring.strDir);					
				}
				String strInfo = getCurPlayerDurationFormat(ring.iDuration);

				holder.tv_ringtime.setText(strInfo+"  "+OtherUtil.FormatFileSize(ring.lFilesize));
				holder.tv_totaltime.setText(strInfo);

				holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				// 判断是否有收藏
				RingInfoList ringInfoList = RingClassDataSet.getRingInfoList("ring_fav");
				if (ringInfoList!=null){
					if (ringInfoList.Contains(ring)==-1)
						holder.btnCollect.setImageResource(R.drawable.xml_sm_collect);
					else
						holder.btnCollect.setImageResource(R.drawable.xml_sm_collect2);
				}

				//增加图片的显示
				holder.img_title.setImageResource(R.drawable.list_icon_mp3);
				// The default MP3 icon is set first, so a row without a matching image file, or
				// whose bitmap can't be loaded, never keeps the image of the ring it showed
				// before.
				File file = new File(ring.strImgIcon);
				if (file.exists()) {				
					ImageCache imgDown=ImageCache.getShareImageCache();

					//同步加载图片
					Bitmap bm = imgDown.showCacheBitmap(ring.strImgIcon, false);
					if(bm!=null) {
						holder.img_title.setImageBitmap(bm);
					}
				}


				// The current row gets its player UI back on rebind. Its progress is restored from
				// currentPlayProgress, and the shared seek bar and button fields are pointed at
				// this view. When the player isn't playing, its file is set again so play resumes
				// on this ring.
				if (currentPlayViewPos == position) {
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);

					if(ring.mState ==1){
						holder.btn_title.setBackgroundResource(R.drawable.btn_pause);
					}else{
						holder.btn_title.setBackgroundResource(R.drawable.btn_play);
					}
					Log.e("test", "currentPlayProgress = " + currentPlayProgress);
					holder.play_seek_bar.setProgress(currentPlayProgress);
					currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					if( RingPlayer.getShareRingPlayer().state()!= RingPlayer.PLAYING_STATE )
						RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
				} else {
					// Every other row is reset to the collapsed look, so a recycled view doesn't
					// keep another row's player UI.
					holder.play_seek_bar.setProgress(0);
					holder.main_frame3.setVisibility(View.GONE);
					holder.btn_title.setVisibility(View.GONE);
					holder.tv_ringtime.setVisibility(View.VISIBLE);
				}

				// An expanded row runs the expand animation again on each rebind; any other row
				// just hides its footer.
				if(!ring.bExpandMode)
					holder.footer.setVisibility(View.GONE);
				else
				{
					//展开效果
					ViewExpandAnimation expandAnimation = new ViewExpandAnimation(holder.footer, 500, ring.bExpandMode);
					holder.footer.startAnimation(expandAnimation);
				}
			}
			return convertView;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// These values feed the child-index mapping in hideOtherPlayView and
			// hideOtherExpandView.
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Caches one row's child views so that rebinding doesn't look them up by id again.
	 */
	public final class ViewHolder {
		public SeekBar play_seek_bar;
		public ImageView img_title;
		public Button btn_title;
		public Button btn_tool;
		public TextView tv_ringname;
		public TextView tv_ringtime;
		public TextView tv_totaltime;
		public LinearLayout main_frame3;
		public RelativeLayout footer;
		public ImageView btnCall;
		public ImageView btnSms;
		public ImageView btnContact;
		public ImageView btnAlarm;		
		public ImageView btnCollect;
		public ImageView btnCut;

	}		
}
