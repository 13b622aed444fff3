/*
 * Shows a list of audio files for one of four tabs (music, ringtone, alarm, notification) and lets
 * the user search it by name. Tapping a row previews the file through the shared RingPlayer. A
 * row's tool button opens the cut editor, or, for an unsupported format, a dialog that assigns the
 * file as ringtone, notification, alarm or contact tone. A tab click goes through
 * changeDataSource, which replaces musicList, sorts it, rebuilds RingInfoAdapter and refreshes the
 * autocomplete names; filterData then narrows only the adapter's list. Playback tracking lives in
 * inherited fields plus each Music's mState, where 1 marks the row being played and 0 a collapsed
 * row.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quatetia.baby.adapter.AutoCompAdapter;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.Music;
import com.quatetia.baby.util.MusicUtil;
import com.quatetia.baby.util.OtherUtil;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.RingtoneComparator;
import com.quatetia.baby.util.RingtoneSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CutListActivity extends Base_Activity{
	Button btn_music,btn_ringtone,btn_alarm,btn_notication;
	Button search_button, btn_delete;
	AutoCompleteTextView mAutoCompleteTextView;
	AutoCompAdapter arrayAdapter;
	RingInfoAdapter mAdapter;
	String outPath;
	
	/**
	 * Selections passed with SelectArgs to MusicUtil.getMusicsForType, so each tab picks the rows
	 * whose flag column equals "1".
	 */
	private final String MusicColumn = "IS_MUSIC=?";
	private final String AlarmColumn = "IS_ALARM=?";
	private final String RingtoneColumn = "IS_RINGTONE=?";
	private final String NotificationColumn = "IS_NOTIFICATION=?";
	private final String[] SelectArgs = new String[]{"1"};
	
	/**
	 * Full list for the current tab; filterData reads it but gives only the matching subset to
	 * mAdapter, so the adapter may hold fewer items than this list.
	 */
	public List<Music> musicList = new ArrayList<Music>();
	private ListView lstView = null;
	RingtoneComparator mRingtoneComparator;
	protected AdView adView;
	/**
	 * Suggestion names for the search box, rebuilt from musicList by initArrayAdapter.
	 */
	ArrayList<String> searchArray = new ArrayList<String>();
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		//界面初始化部分
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cut_list);
		initView();
		// Loads the music tab as the default view; the View argument is ignored, so null is
		// accepted.
		onClickMusic(null);
	}
	/**
	 * Resets the inherited play-tracking fields so no row counts as playing; -1 matches no adapter
	 * position. The player is stopped only when it reports PLAYING_STATE.
	 */
	private void initParam(){
		mFirstVisibleItem = 0;
		currentPlayViewPos = -1;
		currentPlayProgress = 0;
		currentBtnTitle = null;
		currentPlaySeekBar = null;
		if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE){
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
	}
	private void initView(){
		mRingtoneComparator = new RingtoneComparator();
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_edit);
		search_button = (Button) findViewById(R.id.search_button);
		
		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);
		
		lstView = (ListView) findViewById(R.id.lv_list);
		btn_music = (Button) findViewById(R.id.btn_music);
		btn_ringtone = (Button) findViewById(R.id.btn_ringtone);
		btn_alarm = (Button) findViewById(R.id.btn_alarm);
		btn_notication = (Button) findViewById(R.id.btn_notication);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		
		lstView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				// Tapping the row that is already playing does nothing, so its playback is not
				// restarted from zero.
				if (view == null || currentPlayViewPos == position){
					return;
				}
				View btnTitle = view.findViewById(R.id.btn_title);
				View main_frame3 = view.findViewById(R.id.main_frame3);
				View tv_ringtime = view.findViewById(R.id.tv_ringtime);
				SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.play_seek_bar);
				mediaPlayerInPosition(position, btnTitle, main_frame3, tv_ringtime, mSeekBar);
			}
		});
		adView  = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.ad) ;
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		mAutoCompleteTextView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a suggestion filters the list by that full suggested name.
				filterData(arrayAdapter.getItem(position).toString());
			}
		});
		
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {  
			  
            @Override  
            public void onTextChanged(CharSequence s, int start,  
                    int before, int count) {  
            	// The delete button is visible only while the search box holds text.
            	boolean isHide = true;
            	if (mAutoCompleteTextView.getText().length()>0){
            		isHide = false;
            	}
            	if (isHide) {
            		btn_delete.setVisibility(View.GONE);
            	}else{
            		btn_delete.setVisibility(View.VISIBLE);
            	}
            }  
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
            }
        });
		
		mAutoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the delete button, even when text remains.
				boolean isHide = true;
				if (hasFocus){
					if (mAutoCompleteTextView.getText().length()>0){
	            		isHide = false;
	            	}
				}
				if (isHide) {
            		btn_delete.setVisibility(View.GONE);
            	}else{
            		btn_delete.setVisibility(View.VISIBLE);
            	}
			}
		});
		
		//回车键：隐藏输入法并按输入内容过滤列表
		mAutoCompleteTextView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of Enter triggers, so the matching ACTION_UP does not
				// filter a second time; returning false lets the view handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))  
						.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String name = mAutoCompleteTextView.getText().toString();
					mAutoCompleteTextView.clearFocus();
					filterData(name);
				}
				return false;
			}
		});
		
		search_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String name = mAutoCompleteTextView.getText().toString();
				filterData(name);
			}
		});
		
		btn_delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the text hides the delete button through the text watcher, but the list
				// is not refiltered until the next search.
				mAutoCompleteTextView.setText("");
			}
		});
	}
	/**
	 * Keeps the rows whose name contains filterStr, ignoring case; for example "ring" matches
	 * "My_Ringtone". An empty string reuses musicList itself rather than a copy, so the sort below
	 * reorders musicList in place.
	 */
	private void filterData(String filterStr){
		List<Music> filterDataList = new ArrayList<Music>();
		if(TextUtils.isEmpty(filterStr)){
			filterDataList = musicList;
		}else{
			filterDataList.clear();
			for(Music sortModel : musicList){
				final String name = sortModel.getName();
				if(name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1){
					filterDataList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDataList,mRingtoneComparator);
		// Runs before the adapter gets the new list so a stale play position cannot point at a
		// different row in it.
		initParam();
		mAdapter.updateListView(filterDataList);
		changeViewState();
		// A toast tells the user when no name matched.
		if (filterDataList.size()<1){
			Toast.makeText(CutListActivity.this, getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
		}
	}
	//事件处理部分
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		exit();
    	}
        return super.onKeyUp(keyCode, msg);
    }
    
	private void exit() {
		// Math.random() * 10 truncated gives 0 to 9, and i < 6 covers 6 of those 10 values, so
		// about 60% of back presses open ExitActivity with exitCode 1 before this activity
		// finishes.
		int i = (int) (Math.random() * 10);
		Log.e("test", "random = "+i);
		if (i<6){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("exitCode", 1);
			intent.putExtras(bundle);
			intent.setClass(this, ExitActivity.class);
			startActivity(intent);
		}
		finish();
	}
    
	@Override
	public int getDataSourceSize() {
		// Falls back to musicList's size before any adapter has been built.
		return mAdapter !=null? mAdapter.getCount():musicList.size();
	}
	/**
	 * Copies each name from musicList into searchArray. The suggestion adapter is created once and
	 * updated afterwards, and the search text is cleared, which also hides the delete button.
	 */
	private void initArrayAdapter(){
		searchArray.clear();
		for(int i=0;i<musicList.size();i++) {
			searchArray.add(musicList.get(i).getName());
		}
		if (arrayAdapter == null){
			arrayAdapter = new AutoCompAdapter(CutListActivity.this, searchArray);
			mAutoCompleteTextView.setAdapter(arrayAdapter);
		}else{
			arrayAdapter.updateListView(searchArray);
		}
		mAutoCompleteTextView.setText("");
	}
	/**
	 * A null list leaves everything unchanged. Otherwise playback is stopped and play tracking
	 * reset while mStopUiUpdate is true. The old adapter is then detached before the sorted list
	 * gets a fresh adapter, and the view state and suggestions are refreshed.
	 */
	private void changeDataSource(List<Music> list) {
		if(list!=null) {
			RingtoneApp.runVibrator();
			mStopUiUpdate = true;
			RingPlayer.getShareRingPlayer().stopPlayback();
			initParam();
			if(mAdapter != null) {
				lstView.setAdapter(null);
				mAdapter = null;
			}
			musicList = list;
			Collections.sort(musicList,mRingtoneComparator);
			mAdapter = new RingInfoAdapter(lstView,musicList);
			lstView.setAdapter(mAdapter);
			// Read straight after setAdapter; onScroll and hideOtherPlayView later bring this
			// count up to date.
			mVisibleItemCount = lstView.getChildCount();
			mStopUiUpdate = false;
			changeViewState();
			initArrayAdapter();
		}
	}
	/**
	 * Each tab handler loads its rows and then marks its own button with the _over drawable and
	 * the others with _nom; the left, middle and right shapes follow the order of the buttons.
	 */
	public void onClickMusic(View v) {
		changeDataSource(MusicUtil.getMusicsForType(this, MusicColumn, SelectArgs,false));
		btn_music.setBackgroundResource(R.drawable.tab_left_over);
		btn_ringtone.setBackgroundResource(R.drawable.tab_middle_nom);
	    btn_alarm.setBackgroundResource(R.drawable.tab_middle_nom);
	    btn_notication.setBackgroundResource(R.drawable.tab_right_nom);
	}
	
	public void onClickRingtone(View v) {
		changeDataSource(MusicUtil.getMusicsForType(this, RingtoneColumn, SelectArgs,false));
		btn_music.setBackgroundResource(R.drawable.tab_left_nom);
		btn_ringtone.setBackgroundResource(R.drawable.tab_middle_over);
	    btn_alarm.setBackgroundResource(R.drawable.tab_middle_nom);
	    btn_notication.setBackgroundResource(R.drawable.tab_right_nom);
	}
	
	public void onClickAlarm(View v) {
		changeDataSource(MusicUtil.getMusicsForType(this, AlarmColumn, SelectArgs,false));
		btn_music.setBackgroundResource(R.drawable.tab_left_nom);
		btn_ringtone.setBackgroundResource(R.drawable.tab_middle_nom);
	    btn_alarm.setBackgroundResource(R.drawable.tab_middle_over);
	    btn_notication.setBackgroundResource(R.drawable.tab_right_nom);
	}
	
	public void onClickNotication(View v) {
		changeDataSource(MusicUtil.getMusicsForType(this, NotificationColumn, SelectArgs,false));
		btn_music.setBackgroundResource(R.drawable.tab_left_nom);
		btn_ringtone.setBackgroundResource(R.drawable.tab_middle_nom);
	    btn_alarm.setBackgroundResource(R.drawable.tab_middle_nom);
	    btn_notication.setBackgroundResource(R.drawable.tab_right_over);
	}
	
	/**
	 * Returns null when there is no adapter or the index is out of range, so callers can probe
	 * positions such as mFirstVisibleItem + i past the end of the list.
	 */
	private Object getElement(int iIndex) {
		return mAdapter !=null && iIndex >= 0 && iIndex < mAdapter.getCount() ? mAdapter.getItem(iIndex) : null;
	}
	@Override
	public void setObjectState(int position, int state) {
		if (mAdapter !=null){
			Music msc = (Music) mAdapter.getItem(position);
			if(msc!=null){
				msc.mState = state;
			}
		}
	}
	@Override
	public int getObjectState(int position) {
		// Returns -1 when there is no adapter or the item at that position is null.
		if (mAdapter !=null){
			Music msc = (Music) mAdapter.getItem(position);
			if(msc!=null){
				return msc.mState;
			}
		}
		return -1;
	}
	
	/**
	 * 获取指定位置item的url
	 */
	@Override
	public String getObjectSavePath(int position) {
		if (mAdapter !=null){
			Music msc = (Music) mAdapter.getItem(position);
			if(msc!=null){
				return msc.getUrl();
			}
		}
		return null;
	}
	
	/**
	 * Set by the handler for the contact action and read back in onActivityResult when the picked
	 * contact arrives.
	 */
	String mRingtonePath;
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
	    // REQUEST_CONTACT carries a picked contact URI. Its last path segment is parsed as a
	    // numeric id, and a non-numeric segment causes an exception that is caught and printed.
	    if(requestCode == RingtoneSetting.REQUEST_CONTACT && data!=null){    
	        Uri pickedUri = data.getData();     
	        try{   
	        	Uri newUri = RingtoneSetting.insertDatabase(CutListActivity.this, RingtoneSetting.TYPE_CONTACT, mRingtonePath);
	        	// The id is the text after the last slash; for a URI ending in "/42" the contact
	        	// id is 42.
	        	RingtoneSetting.handleRingtonePicked(CutListActivity.this,newUri,Long.parseLong(pickedUri.toString().substring(pickedUri.
	        	toString().lastIndexOf("/")+1,pickedUri.toString().length())));
	        	Toast.makeText(CutListActivity.this, getString(R.string.custom_set_success), Toast.LENGTH_LONG).show();
	        }  
	        catch (Exception ex){           
	        	ex.printStackTrace();      
	        }   
	    }   
	    // The superclass only sees results that report RESULT_OK, and this applies to the
	    // REQUEST_CONTACT request as well.
	    if (resultCode == Activity.RESULT_OK){
	    	super.onActivityResult(requestCode, resultCode, data);
	    }   
	}   
	
	/**
	 * 打开编辑页面
	 */
	@Override
	protected void startRingdroidEditor(final String filename) {
		try {
			// Supported formats open CutEditActivity for a result with REQUEST_CODE_EDIT. Other
			// formats get a dialog whose positive button opens SaveActionDialog with a Message
			// bound to handler.
			if (RingUtil.isSupportFormat(filename)){
				Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
				intent.putExtra("was_get_content_intent", false);
				
				intent.setClassName("com.quatetia.baby","com.quatetia.baby.CutEditActivity");
				startActivityForResult(intent, RingtoneApp.REQUEST_CODE_EDIT);
			}else{
				new AlertDialog.Builder(CutListActivity.this).setTitle(getResources().getString(R.string.alteout))
				.setMessage(getResources().getString(R.string.bad_extension_error))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(getResources().getString(R.string.make_default_ringtone_button),
			        	new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton){
			            	// The path is stored before the dialog opens because handler reads
			            	// outPath only once the user picks an action.
			            	outPath = filename;
		            		Message message = Message.obtain(handler);
							SaveActionDialog dlog = new SaveActionDialog(CutListActivity.this, message);
							dlog.show();
			            }
	        	}).setNegativeButton(getResources().getString(R.string.btn_cancel), 
			        new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int whichButton){
			          
			           }
			    }).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the id of the action chosen in SaveActionDialog. Each setRingtone
			// result is shown as a toast, except for the contact case, which finishes in
			// onActivityResult.
			int actionId = msg.arg1;
			switch(actionId){
			case R.id.button_make_default:
				if (RingtoneSetting.setRingtone(CutListActivity.this, RingtoneManager.TYPE_RINGTONE, outPath)){
					Toast.makeText(CutListActivity.this, getString(R.string.call_set_success), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(CutListActivity.this, getString(R.string.call_set_error), Toast.LENGTH_LONG).show();
				}
				break;
			
			case R.id.button_choose_contact:
				mRingtonePath = outPath;
				// TYPE_CONTACT is also used in onActivityResult, and mRingtonePath keeps the file
				// path for that later step.
				RingtoneSetting.setRingtone(CutListActivity.this, RingtoneSetting.TYPE_CONTACT, outPath);
				break;
			
			case R.id.button_choose_notication:
				if (RingtoneSetting.setRingtone(CutListActivity.this, RingtoneManager.TYPE_NOTIFICATION, outPath)){
					Toast.makeText(CutListActivity.this, getString(R.string.notification_set_success), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(CutListActivity.this, getString(R.string.notification_set_error), Toast.LENGTH_LONG).show();
				}
				break;
				
			case R.id.button_choose_alarm:
				if (RingtoneSetting.setRingtone(CutListActivity.this, RingtoneManager.TYPE_ALARM, outPath)){
					Toast.makeText(CutListActivity.this, getString(R.string.alarm_set_success), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(CutListActivity.this, getString(R.string.alarm_set_error), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	/**
	 * 点击item播放铃声，同时更新视图效果等
	 * @param position
	 * @param btnTitle
	 * @param mainFrame3
	 * @param seekBar
	 */
	private void mediaPlayerInPosition(int position,View btnTitle,View mainFrame3,View tv_ringtime,SeekBar seekBar){
		// Collapses the other visible rows, clears the player and zeroes every other item's mState
		// before marking this row 1. It then starts the file from the beginning and records the
		// row's views as the current ones so updateSeekBar drives this row's seek bar.
		Music ring = (Music) getElement(position);
		if (ring != null) {
			hideOtherPlayView(position);
			RingPlayer.getShareRingPlayer().clear();
			updateListPlayMode(position);
			ring.mState = 1;
			btnTitle.startAnimation(animation_display);
			mainFrame3.startAnimation(animation_display);
			tv_ringtime.setVisibility(View.GONE);
			tv_ringtime.startAnimation(animation_hide);
			btnTitle.setVisibility(View.VISIBLE);
			mainFrame3.setVisibility(View.VISIBLE);
			if (btnTitle != null && mainFrame3 != null) {
				btnTitle.setBackgroundResource(R.drawable.btn_pause);
				RingPlayer.getShareRingPlayer().setPlayFile(ring.getUrl());
				RingPlayer.getShareRingPlayer().startPlayback(0);// 立即播放
				currentPlayProgress = 0;
			}
			currentPlayViewPos = position;
			currentPlaySeekBar = seekBar;
			currentBtnTitle = btnTitle;
			updateSeekBar();
		}
	}
	//收起当前可见范围内其他正在播放的item
	private void hideOtherPlayView(int position){
		// Acts only when the playing position lies in the visible window, where child index i
		// stands for adapter position mFirstVisibleItem + i. For example, with 10 first visible,
		// 12 playing and 14 tapped, child 2 is collapsed and its seek bar reset.
		if (lstView.getChildCount() != mVisibleItemCount) {
			mVisibleItemCount = lstView.getChildCount();
		}
		if(currentPlayViewPos >= mFirstVisibleItem && currentPlayViewPos < mFirstVisibleItem+mVisibleItemCount){
			int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {
				if(startIndex + i != position){
					Music otherRing = (Music) getElement(startIndex + i);
					if (otherRing != null && otherRing.mState != 0) {
						View vw = lstView.getChildAt(i);
						if (vw != null) {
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
							SeekBar mSeekBar = (SeekBar) mmain_frame3.findViewById(R.id.play_seek_bar);
							mSeekBar.setProgress(0);
						}
					}
				}
			}
		}
	}
	/**
	 * Sets mState to 0 for every item except excludeIndex, including off-screen rows that
	 * hideOtherPlayView cannot reach through child views.
	 */
	public void updateListPlayMode(int excludeIndex) {
		for (int i = 0; i < mAdapter.getCount(); i += 1) {
			if (i != excludeIndex) {
				((Music) mAdapter.getItem(i)).mState = 0;
			}
		}
	}
	
	/**
	 * Caches a row's subviews on the row view so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public LinearLayout main_frame3;
		public TextView tv_ringname,tv_ringtime,tv_totaltime;
		public Button btn_title,btn_tool;
		public SeekBar play_seek_bar;
	}

	
	public class RingInfoAdapter extends BaseAdapter implements OnScrollListener{
		List<Music> list;
		//列表        
		private ListView baseListView;
			
        /**
         * Registers itself as the list's scroll listener, so mFirstVisibleItem and
         * mVisibleItemCount follow scrolling.
         */
        public RingInfoAdapter(ListView lstView,List<Music> list) {
        	super();
       	 	this.baseListView = lstView;
	       	this.baseListView.setOnScrollListener(this);
        	this.list = list;
        }
       
        /**
         * Swaps the list reference, which may be musicList itself when the filter is empty, and
         * redraws.
         */
        public void updateListView(List<Music> list) {
        	this.list = list;
        	notifyDataSetChanged();
        }
        
		@Override
		public int getCount() {
			return list == null? 0:list.size();
		}
		@Override
		public Object getItem(int position) {
			// list.get throws for a position outside 0 to getCount() - 1.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows build a holder and set their button tags once; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();  
				convertView = LayoutInflater.from(CutListActivity.this).inflate(R.layout.new_cuts_list_item, null);
				holder.btn_title=(Button) convertView.findViewById(R.id.btn_title);
				holder.btn_tool=(Button) convertView.findViewById(R.id.btn_tool);
				holder.tv_ringname = (TextView) convertView.findViewById(R.id.tv_ringname);
				holder.tv_ringtime = (TextView) convertView.findViewById(R.id.tv_ringtime);
				holder.tv_totaltime = (TextView) convertView.findViewById(R.id.tv_totaltime);
				holder.play_seek_bar = (SeekBar) convertView.findViewById(R.id.play_seek_bar);
				holder.main_frame3 =  (LinearLayout) convertView.findViewById(R.id.main_frame3);
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);
				// These tags tell buttonListener which button was pressed, TAG_EXPAND for the
				// tool button and TAG_PLAY for the title button.
				holder.btn_tool.setTag(TAG_EXPAND);
				holder.btn_title.setTag(TAG_PLAY);
		        convertView.setTag(holder);  
			} else {
				holder = (ViewHolder) convertView.getTag();  
			}
			Music msc=list.get(position);
			if (msc !=null){
				// New listeners are attached on every bind so the stored position matches the row
				// now shown by this recycled view.
				holder.btn_title.setOnClickListener(new buttonListener(holder,position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder,position));
				String name = msc.getName();
				// The plain cut drawable is the default, replaced by xml_btn_cut when the name is
				// in a supported format.
				holder.btn_tool.setBackgroundResource(R.drawable.btn_cut_nom);
				if(RingUtil.isSupportFormat(name)) {
					holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_cut);
				}
				holder.tv_ringname.setText(name.replace("_", " "));
				// getTime is divided by 1000 before formatting, so 95000 becomes 95.
				String timeStr = RingtoneApp.getCurPlayerDurationFormat((int)msc.getTime() / 1000);
				holder.tv_ringtime.setText(timeStr + "  " + OtherUtil.FormatFileSize(msc.getSize()));
				holder.tv_totaltime.setText(timeStr);
				holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				// The playing row is drawn expanded, and the current seek bar and title button are
				// re-pointed here because scrolling can bind that row to a different recycled
				// view.
				if (currentPlayViewPos == position) {
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);
					if (msc.mState == 1) {
						holder.btn_title.setBackgroundResource(R.drawable.btn_pause);
					}else {
						holder.btn_title.setBackgroundResource(R.drawable.btn_play);
					}
					holder.play_seek_bar.setProgress(currentPlayProgress);
					currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					if (RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE) {//如果是滑动重新调用，再次setPlayFile会导致mPlayer的状态变化
						RingPlayer.getShareRingPlayer().setPlayFile(msc.getUrl());
					}
				}else {
					// Every other row is drawn collapsed with its progress at zero, because
					// recycled views may still show a previous row's state.
					holder.play_seek_bar.setProgress(0);
					holder.main_frame3.setVisibility(View.GONE);
					holder.btn_title.setVisibility(View.GONE);
					holder.tv_ringtime.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		//滑动的时候改变当前显示的listItem位置
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Keeps the visible window that hideOtherPlayView uses to map child indexes to adapter
			// positions.
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		/** 
         * 功能： 
         * 按钮点击事件监听类的实现 
         *  
         */  
        class buttonListener implements View.OnClickListener{  
            /**
             * position代表按钮等所在行的数据， viewHolder代表所在的行。
             */
            private ViewHolder viewHolder ;
            /**
             * Fixed when the listener is built in getView, so it always refers to the row bound at
             * that time.
             */
            private int position;
            
            /** 
             * 功能：构造函数 
             * @param vh 按钮等所在的行对应的holder 
             * @param pos 按钮等按钮所在的行号 
             */  
            public buttonListener(ViewHolder vh, int pos){  
                this.viewHolder = vh;  
                this.position = pos;  
            }  
            public void onClick(View view){  
                // The tag set in getView tells the two buttons apart: TAG_EXPAND opens the editor
                // for the row's URL, and TAG_PLAY passes the row's views to playerClick.
                int tag = Integer.valueOf(view.getTag().toString());
                switch(tag){
                case TAG_EXPAND:
                	Music msc =list.get(position);
        			final String url = msc.getUrl();
        			startRingdroidEditor(url);
                	break;
                case TAG_PLAY:
        			playerClick(position, viewHolder.btn_title, viewHolder.main_frame3, viewHolder.play_seek_bar);
                	break;
                	
                }
            }  
        }  
	}
}
