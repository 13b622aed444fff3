/*
 * Drives a screen that searches a ringtone provider, lists the matching rings and lets the user
 * play, download and assign them. A search intent runs the provider query on a background task,
 * which posts to myHandler. The handler then swaps the rows into mList and rebuilds
 * NewNetworkAdapter. Row buttons dispatch through buttonListener by view tag into playback (the
 * shared RingPlayer, reporting back through the OnStateChangedListener callbacks), expansion,
 * MyDownloader downloads and RingtoneSetting calls. Playback and download feedback reach a row's
 * widgets by subtracting mFirstVisibleItem from the list position, so only rows on screen are
 * redrawn directly; getView restores the rest when they scroll back in.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.baby.net.download.MyDownloader;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.search.RingDictProvider;
import com.quatetia.baby.util.MusicUtil;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingtoneSetting;
import com.quatetia.baby.util.ServerInfoList;
import com.quatetia.baby.util.ViewExpandAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the shared RingPlayer's listener in onResume and onNewIntent and removed in
 * onPause, so player callbacks only arrive while the screen is in the foreground.
 */
public class SearchActivity extends Activity implements RingPlayer.OnStateChangedListener {
	final public static String baseUrl = "";
	
	private TextView mTextView;	
    private ListView listView;
    
	/**
	 * These values are stored as view tags on each row's buttons in getView and read back in
	 * buttonListener.onClick to choose the action, so each must stay distinct.
	 */
	private final int TAG_EXPAND = 1101;
	private final int TAG_PLAY = 1102;
	private final int TAG_CALL = 1103;
	private final int TAG_SMS = 1104;
	private final int TAG_CONTACT = 1105;
	private final int TAG_ALARM = 1106;
	private final int TAG_COLLECT = 1107;
	private final int TAG_CUT = 1108;
	
	/**
	 * Message codes for myHandler; a background search posts these so the list and text views are
	 * only touched on the handler's thread.
	 */
	private static final int CHANGE_SOURCE_TAG = 1021;
	private static final int CHANGE_SOURCE_PICKED_TAG = 1022;
	
	private final int TAG_SHOW_NET_DIALOG = 1212;
	private final int TAG_DISM_DIALOG = 1213;
	private final int TAG_SHOW_ONLINEPLAY_DIALOG = 1211;
	
	/**
	 * Values of Online_Play_State: Loading while a URL is buffering, Start once progress passes
	 * zero, Pause after a pause tap, OnFinish after finish, stop or error, Idle after a row is
	 * collapsed.
	 */
	private static final int ONLINE_PLAY_Cancel = 1200;
	private static final int ONLINE_PLAY_OnPrepared = 1201;
	private static final int ONLINE_PLAY_OnFinish = 1202;
	private static final int ONLINE_PLAY_Idle = 1203;
	private static final int ONLINE_PLAY_Start = 1204;
	private static final int ONLINE_PLAY_Pause = 1205;
	private static final int ONLINE_PLAY_Loading = 1206;

	/**
	 * Passed to each MyDownloader, which reports back on downHandler with the URL in obj, a
	 * percentage in arg1 and the list position in arg2.
	 */
	private static final int DOWNLOAD_UPDATE = 1300;
	private static final int DOWNLOAD_UPDATE_ERROR = 1301;
	
	/**
	 * Seek bar range; a playback fraction is multiplied by this, so 0.25 shows as 2500, and a bar
	 * value divided by it gives the start fraction.
	 */
	private static final int SEEK_BAR_MAX = 10000;
	public static boolean isRun=true;

	private Animation animation_display, animation_hide;

	private Drawable playDrawable, pauseDrawable;
	
	private boolean isOnlinePlay=false;
	
	private Dialog progressDialog = null;
	private Dialog onlinePlayDialog = null;
	private String baseDownUrl="";
	Button btnCancel_online;

	private String ringClassName="";
	private int currentViewPos = -1;//记录展开项所在listview的位置
	private int currentPlayViewPos = -1;//记录正在播放的铃声所在listview中的位置
	
	/**
	 * Progress of the playing row in seek bar units (0 to 10000), kept so a paused ring resumes at
	 * the same point and a recycled row can redraw its bar.
	 */
	private int currentPlayProgress = 0;
	/**
	 * Widgets of the playing row; getView points these at the new view whenever that row is
	 * rebound, so updates follow the row after scrolling.
	 */
	private View currentBtnTitle = null;
	private SeekBar currentPlaySeekBar = null;
	private RelativeLayout currentPlayOnlinelayout=null;
	
	/**
	 * Drives the seek bar refresh loop; mStopUiUpdate stops the loop while the list is rebuilt or
	 * the screen is paused.
	 */
	private final Handler mHandler = new Handler();
	private boolean mStopUiUpdate = true;
	/**
	 * One downloader per URL; a URL still present here means its download is running, so
	 * startDownload ignores repeated taps.
	 */
	private final Map<String, MyDownloader> downloaders = new HashMap<String, MyDownloader>();
	
	private boolean isOnline = true;//网络铃声或本地铃声

	/**
	 * Set by the adapter's onScroll; list position minus this value gives the child index used
	 * with getChildAt.
	 */
	private int mFirstVisibleItem = 0;
	private int mVisibleItemCount=0;
	
	private int Online_Play_State = ONLINE_PLAY_Idle;
	AutoCompleteTextView searchTextView;
	
    private NewNetworkAdapter mAdapter;
    RelativeLayout resultLayout,empyt_frame;
    Button btn_clear;

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity; every
	 * message first dismisses any open loading dialog, so codes with no case below, such as 99 and
	 * 199, only close dialogs.
	 */
	private final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();				
			}
			if (null != onlinePlayDialog && onlinePlayDialog.isShowing()) {
				onlinePlayDialog.dismiss();				
			}
			
			switch (msg.what) {
			case 0:
				Toast.makeText(SearchActivity.this, getString(R.string.netrequesterror), Toast.LENGTH_LONG).show();
				break;
			case 1:
				
				mAdapter.notifyDataSetChanged();
				break;
			case CHANGE_SOURCE_TAG:
				resultLayout.setVisibility(View.VISIBLE);
				// An empty result shows the empty frame over the list instead of a blank list.
				if (tmpList.size()<1) {
					empyt_frame.setVisibility(View.VISIBLE);
				}else {
					empyt_frame.setVisibility(View.GONE);
				}
				
				// Rebuilds the adapter from tmpList, which the background getData call has just
				// filled.
				changeDataSource(tmpList);
	    		mTextView.setText(searchResultString);
				searchTextView.setText(searchString);
				break;
			case CHANGE_SOURCE_PICKED_TAG:
				resultLayout.setVisibility(View.VISIBLE);
				changeDataSource(tmpList);
				mTextView.setText(searchResultString);	
				searchTextView.setText(searchString);
				break;
			case TAG_SHOW_NET_DIALOG:
				if (null != progressDialog && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			case TAG_SHOW_ONLINEPLAY_DIALOG:
				if (null != onlinePlayDialog && !onlinePlayDialog.isShowing()) {
					onlinePlayDialog.show();
				}
				break;
			case 2:
				Toast.makeText(SearchActivity.this, getString(R.string.lastpage), Toast.LENGTH_SHORT).show();
				break;
			case TAG_DISM_DIALOG:

				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//下载铃声接受消息
	private final Handler downHandler = new Handler() {
		// Progress for one download; the row is looked up by position, so a row scrolled off
		// screen gets no visual update.
		public void handleMessage(Message mes) {
			switch (mes.what) {
			
			case DOWNLOAD_UPDATE: {
				String url=(String) mes.obj;
				if (downloaders.get(url) == null){					
					return;
				}				
				int length = mes.arg1;
				int position=mes.arg2;
				// For example position 12 with the first visible item 10 gives child 2 of the
				// ListView.
				int curVisiblePos=position-mFirstVisibleItem;
				
				Log.e("test", "DOWNLOAD_UPDATE position = "+position+" length = "+length);
				
				
				View vw = listView.getChildAt(curVisiblePos);
				if (vw != null) {
					ProgressBar pbOnline = (ProgressBar) vw.findViewById(R.id.pbOnline);
					if (pbOnline != null) {
						pbOnline.setVisibility(View.VISIBLE);

						pbOnline.setProgress(length);
						if (downloaders.get(url) != null){//如果下载完毕
							// At 100 percent the progress bar is hidden, the tool button switches
							// to the set-as icon, and the downloader is cleared and dropped from
							// the map so the URL can be fetched again.
							if(length == 100){
								Button btn_tool = (Button) vw.findViewById(R.id.btn_tool);
								pbOnline.setVisibility(View.GONE);
								pbOnline.startAnimation(animation_hide);
								
								btn_tool.setBackgroundResource(R.drawable.xml_btn_set);		
								MyDownloader downloader=downloaders.get(url);								
								downloader.clear();
								downloaders.remove(url);
								// The toast names the file taken between the last slash and the
								// last dot of the URL, so ".../rain.mp3" shows "rain".
								Toast.makeText(SearchActivity.this, 
									getString(R.string.download_finish)+
									url.substring(url.lastIndexOf("/")+1, url.lastIndexOf(".")),
									Toast.LENGTH_SHORT).show();							
							}
						}
					}
				}
				
				break;
			}
			case DOWNLOAD_UPDATE_ERROR: {
				Log.e("test", "DOWNLOAD_UPDATE_ERROR =============");
				// A failed download hides the row's progress bar if the row is visible; the toast
				// is shown either way.
				String url=(String) mes.obj;
				int position=mes.arg2;
				int curVisiblePos=position-mFirstVisibleItem;
				Log.e("test", "DOWNLOAD_UPDATE_ERROR position = "+position);
				View vw = listView.getChildAt(curVisiblePos);
				if (vw != null) {
					ProgressBar pbOnline = (ProgressBar) vw.findViewById(R.id.pbOnline);
					if (pbOnline != null) {
						pbOnline.setVisibility(View.GONE);
						pbOnline.startAnimation(animation_hide);
					}
				}
				Toast.makeText(SearchActivity.this, getString(R.string.download_error), Toast.LENGTH_SHORT).show();							
				
				break;
			}
			}
			super.handleMessage(mes);
		}
	};
		
    /**
     * 自动刷新滚动条
     */
    private final Runnable mUpdateSeekBar = new Runnable()
	{
		// Rescheduled every 25 ms by updateSeekBar; the flag check ends the loop when the list is
		// being replaced or the screen has paused.
		@Override
		public void run() {
			if (!mStopUiUpdate) {
				updateSeekBar();
			}
		}
	};
	
    //快进部分
    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Drag direction is tracked in steps of 500 bar units (5 percent of the bar).
        private final int DELTA = 500;
        private int mProgress = 0;
        private boolean mPlayingAnimation = false;
        private boolean mForwardAnimation = true;

        // Releasing the thumb resumes playback at the chosen point, for example 7500 starts at
        // 0.75; ignored while a URL is still buffering.
        public void onStopTrackingTouch(SeekBar seekBar) {
        	if (Online_Play_State!=ONLINE_PLAY_Loading) {
        		RingPlayer.getShareRingPlayer().startPlayback((float)seekBar.getProgress() / SEEK_BAR_MAX);
            	RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
            	if (null != ring) ring.mState = 1;
            	updateSeekBar();
			}
        }

        // Grabbing the thumb pauses playback and marks the playing ring as paused (state 2) until
        // the thumb is released.
        public void onStartTrackingTouch(SeekBar seekBar) {
        	if (Online_Play_State!=ONLINE_PLAY_Loading) {
        		RingPlayer.getShareRingPlayer().pausePlayback();
        		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
        		if (null != ring) ring.mState = 2;
        		mPlayingAnimation = false;
			}
        }
        
        // Only user drags count. Starting at 3000, a move to 3600 passes 3000+500, so the
        // direction is forward and the anchor becomes 3600. A later move to 3000 is below
        // 3600-500, so the direction flips to backward.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            if (fromuser) {
                if (!mPlayingAnimation) {
                    mPlayingAnimation = true;
                    mForwardAnimation = true;
                    mProgress = progress;
                }
                
                if (progress >= (mProgress + DELTA)) {
                    if (!mForwardAnimation) {
                        mForwardAnimation  = true;
                    }
                    mProgress = progress;
                } else if (progress < (mProgress - DELTA)) {
                    if (mForwardAnimation) {
                        mForwardAnimation  = false;
                    }
                    mProgress = progress;
                }
            }
        }
    };

    /**
     * Shown in the search box and in the result header after a search; getData may replace it with
     * the first result's title.
     */
    String searchString = "";
    String searchResultString = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animation_display = AnimationUtils.loadAnimation(this,
				R.anim.view_display);
		animation_hide = AnimationUtils.loadAnimation(this,
				R.anim.view_hide);
		setContentView(R.layout.new_search_list);
				
		// initView must run first because handleIntent uses the search box and progress dialog it
		// creates.
		initView();
		handleIntent(getIntent());
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops and the listener is removed when the screen leaves the foreground;
		// onResume registers it again.
		mStopUiUpdate = true;
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
		
	}
	
	
	/**
	 * Called by the shared player on each state change. The playing row's button shows pause only
	 * while playing, and shows play otherwise.
	 */
	@Override
	public void onStateChanged(int iState) {
		Log.e("test", "============onStateChanged = "+iState);

		RingInfo ring;
		if (null != currentBtnTitle) {
			if (iState == RingPlayer.PLAYING_STATE) {
				currentBtnTitle.setBackgroundDrawable(pauseDrawable);
			} else {
				currentBtnTitle.setBackgroundDrawable(playDrawable);
			}
			
			// A finished ring resets its bar to zero and marks the online state OnFinish, so the
			// next play tap in playerClick restarts through onlinePlay from the start.
			if (iState == RingPlayer.FINISHED_STATE) {
				Online_Play_State = ONLINE_PLAY_OnFinish;
				ring = (RingInfo)getElement(currentPlayViewPos);
				if (null != ring) {
					ring.mState = iState;
					currentPlayProgress = 0;
					if (currentPlaySeekBar != null) {
						currentPlaySeekBar.setProgress(0);
					}
				}
			}
			
			// While a URL is still buffering the button stays on pause even though the player is
			// not yet playing.
			if (Online_Play_State == ONLINE_PLAY_Loading) {
				currentBtnTitle.setBackgroundDrawable(pauseDrawable);
			}
		}
	 
		
	}
	/**
	 * The player has begun streaming: the ring is marked playing (state 1) and the seek bar loop
	 * starts from zero.
	 */
	@Override
	public void onStartOnlinePlay() {
		
		RingInfo ring = (RingInfo)getElement(currentPlayViewPos);
		if (null != ring) {
			Log.e("test", "onStartOnlinePlay ... ");
			ring.mState = 1;
			currentPlayProgress = 0;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
			updateSeekBar();
			// Code 199 has no case in myHandler, so it only dismisses the loading dialogs.
			myHandler.sendEmptyMessage(199);
		}
	}
	/**
	 * Streaming stopped: the ring is marked state 3 and the online state becomes OnFinish, so a
	 * later play tap streams again from zero.
	 */
	@Override
	public void onOnlinePlayStop() {
		RingInfo ring = (RingInfo)getElement(currentPlayViewPos);
		if (null != ring) {
			Log.e("test", "onOnlinePlayStop ... ");
			ring.mState = 3;
			currentPlayProgress = 0;
			Online_Play_State = ONLINE_PLAY_OnFinish;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
		}
	}
	/**
	 * On a player error the ring is reset like a stop, the wait dialog is closed, a network error
	 * toast is shown and the row is collapsed through stopOnlinePlay.
	 */
	@Override
	public void onError(int error) {
		Log.e("test", "@@@@@  onError = "+error);
		RingInfo ring = (RingInfo)getElement(currentPlayViewPos);
		if (null != ring) {
			Log.e("test", "onStartOnlinePlay ... ");
			ring.mState = 3;
			currentPlayProgress = 0;
			Online_Play_State = ONLINE_PLAY_OnFinish;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
			if (null != onlinePlayDialog) {
				onlinePlayDialog.dismiss();	
			}
			Toast.makeText(SearchActivity.this, getString(R.string.netrequesterror), Toast.LENGTH_LONG).show();
			
        	stopOnlinePlay(currentPlayViewPos);
		}
	}
	/**
	 * Looks up the views, builds both loading dialogs and wires listeners; every listener that
	 * stops playback uses currentPlayViewPos at the moment it fires.
	 */
	private void initView() {
		
		playDrawable = getResources().getDrawable(R.drawable.btn_play);
		pauseDrawable = getResources().getDrawable(R.drawable.btn_pause);
		
		mTextView=(TextView)findViewById(R.id.text);
        listView = (ListView) findViewById(R.id.lv_list);
		
        searchTextView=(AutoCompleteTextView)findViewById(R.id.search_edit);
        

        resultLayout=(RelativeLayout)findViewById(R.id.resultLayout);
        resultLayout.setVisibility(View.GONE);
        
        empyt_frame=(RelativeLayout)findViewById(R.id.empyt_frame);
        empyt_frame.setVisibility(View.GONE);
        
        btn_clear=(Button)findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clearData();
				
			}
		});
        // Any focus or tap on the search box opens the system search UI instead of plain typing;
        // handleIntent turns focus off after a search so this does not reopen at once.
        searchTextView.setFocusableInTouchMode(true);
        searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
            @Override  
            public void onFocusChange(View arg0, boolean hasfocus) {
                Log.e("test", "searchTextView onFocusChange hasFocus = "+hasfocus);
                if (hasfocus) {	               	
                	onSearchRequested();        
				}
            }  
        });  
        searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                Log.e("test", "searchTextView onClick...");
                onSearchRequested();
			}
		});
        

		// Shown while a search runs; myHandler dismisses it when the result message arrives.
		progressDialog = RingtoneApp.createLoadingDialog(this,
				getResources().getString(R.string.netwaiting));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
		
			}
		});
		View editTextView = LayoutInflater.from(this).inflate(
				R.layout.new_process_dialog, null);
		onlinePlayDialog = RingtoneApp.createLoadingDialog(this,editTextView,
				getResources().getString(R.string.online_play_waiting));
		// Cancelling the streaming wait dialog, by back key or by its own cancel button, stops the
		// stream and collapses the playing row.
		onlinePlayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Log.e("test", "onlinePlayDialog onCancel....");
	        	stopOnlinePlay(currentPlayViewPos);
			}
		});
		btnCancel_online=(Button)editTextView.findViewById(R.id.dialog_negative_button);
		btnCancel_online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                onlinePlayDialog.dismiss();	
                Log.e("test", "onlinePlayDialog dismiss....");
	        	stopOnlinePlay(currentPlayViewPos);
	        	            	
			}
		});
		
		// A tap on any row other than the playing one starts that row from the beginning; a tap on
		// the playing row does nothing, and play or pause there goes through the row's own button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView arg0, View view, int pos, long arg3) {
				if(view!=null)
				{
					if(currentPlayViewPos== pos ){
					
					}else
					{
						mediaPlayerInPosition(pos,view);
					}
				}
			}
		});

	}
	/**
	 * Hides the result panel and empties the list; also stops playback through changeDataSource.
	 */
	private void clearData()
	{
    	resultLayout.setVisibility(View.GONE);
		tmpList.clear();
		changeDataSource(tmpList);
		empyt_frame.setVisibility(View.VISIBLE);
	}
	
    /**
     * Opens the system search UI prefilled with the current text and passes it along in the app
     * data bundle under "data"; the results come back as an intent handled by handleIntent.
     */
    @Override
	public boolean onSearchRequested() 
    {
		String queryString = searchTextView.getText().toString();
		Bundle result = new Bundle();
		result.putString("data", queryString);

		startSearch(queryString, false, result, false);
		return true;
	}
	/**
	 * Restores the player listener and the seek bar loop gate that onPause removed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		mStopUiUpdate = false;
	}
	
	/**
	 * Holds the latest query result; getData replaces it and changeDataSource copies it into
	 * mList, so clearing it later does not empty the shown list.
	 */
	List<RingInfo> tmpList=new ArrayList<RingInfo>();
	/**
	 * A new search or suggestion pick is delivered here; the listener is set again before the new
	 * results replace the list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("test", "onNewIntent ...");
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		handleIntent(intent);
	}
	
	/**
	 * Any running downloads are dropped before new results replace the rows they report to.
	 */
	private void handleIntent(Intent intent)
	{
		Log.e("test", "handleIntent ... ");
		clearDownloadTask();
		final String action = intent.getAction();
		// A picked suggestion is queried on the main thread and shown at once; getData here also
		// takes the header text from the first result's title.
		if (Intent.ACTION_VIEW.equals(action)) {
			searchTextView.setFocusable(false);
			final Uri data = intent.getData();
			Log.e("test", "uri = "+data.toString());
			Cursor cursor = managedQuery(data, null, null, null, null);
			getData(cursor,"test",false);
			
			myHandler.sendEmptyMessage(CHANGE_SOURCE_PICKED_TAG);
			
		} else if (Intent.ACTION_SEARCH.equals(action)) {
			clearData();
			progressDialog.show();
			final String query = intent.getStringExtra(SearchManager.QUERY);
			Log.e("test", "query = "+query);
			searchString = query;
			searchTextView.setFocusable(false);
			SearchAsyncTask searchAsyncTask = new SearchAsyncTask();
			searchAsyncTask.execute(query);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		return ;
	}
	
	/**
	 * Stops every downloader and empties the map, so later progress messages for those URLs are
	 * ignored by downHandler's lookup.
	 */
	private void clearDownloadTask()
	{
		  //下载
		Iterator<Map.Entry<String, MyDownloader>> iter = downloaders.entrySet().iterator();

		while (iter.hasNext()) { 
			Map.Entry<String, MyDownloader> entry = iter.next(); 
			
			Log.e("test", "clear MyDownloader = "+entry.getKey());
			MyDownloader down = entry.getValue();
			if (down!=null) {
				down.clear();
			}
		}		
		downloaders.clear();		

	}
	
	/**
	 * Dialogs are dismissed before the window goes away, and downloads are stopped so they no
	 * longer post to this activity.
	 */
	@Override
	public void onDestroy() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();				
		}
		if (null != onlinePlayDialog && onlinePlayDialog.isShowing()) {
			onlinePlayDialog.dismiss();				
		}
		clearDownloadTask();//下载		
		mMediaPlayer.release();
		super.onDestroy();
	 }
	
	/**
	 * A null cursor only sets the "no results" header. Otherwise tmpList is rebuilt from the
	 * cursor using the first server and the header uses the cursor count. isUping false means a
	 * suggestion pick, where the first title replaces the query in the header.
	 */
	private void getData(final Cursor cursor, String query,boolean isUping) {
		if (cursor == null) {
			searchResultString = getString(R.string.no_results, query);
		} else {
			tmpList.clear();
			tmpList = MusicUtil.getRingInfos(cursor,ServerInfoList.getFirstServer());
			int count = cursor.getCount();
			// The count is passed twice: once to choose the plural form and once as a format
			// argument together with the query.
			searchResultString = getResources().getQuantityString(R.plurals.search_results, count, count, query);
			if(!isUping)
			{
				if (tmpList.size()>0) {
					RingInfo ring=tmpList.get(0);
					// A first title of "rain.mp3" gives the header text and search box value
					// "rain".
					searchString = ring.strTitle.replace(".mp3", "");
					searchResultString = getResources().getQuantityString(R.plurals.search_results, count, count, searchString);
				}
			}
		}
	}
	

	/**
	 * Forgets the playing row and its widgets so nothing in the old list is touched after the
	 * adapter is replaced.
	 */
	private void initParam()
	{
		mFirstVisibleItem = 0;
		currentPlayViewPos = -1;
		currentPlayProgress = 0;
		currentBtnTitle = null;
		currentPlaySeekBar = null;
	}
	
	
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();
	/**
	 * A null list is ignored. Otherwise playback stops, the UI loop is held off, and mList is
	 * refilled with a copy of the given rows. A new adapter is then built, which also takes over
	 * the list's scroll listener.
	 */
	private void changeDataSource(List<RingInfo> list) {
    	if(list!=null)
    	{
    		mStopUiUpdate = true;
    		RingPlayer.getShareRingPlayer().stopPlayback();
    		initParam();
    		if(mAdapter != null) {
    		    // The old adapter is detached before mList changes so the ListView does not read
    		    // the list while it is being refilled.
    		    listView.setAdapter(null);
    	        mAdapter = null;
    		}
    		mList.clear();
	        mList.addAll(list);
	        mAdapter = new NewNetworkAdapter(listView);
	        listView.setAdapter(mAdapter);
	        mVisibleItemCount = listView.getChildCount();
	        mStopUiUpdate = false;
    	} 
    }
	
	/**
	 * Only reset in the duration formatter's IllegalStateException handler and released in
	 * onDestroy; playback itself goes through RingPlayer.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * Formats seconds as mm:ss with zero padding, for example 125 gives "02:05" and 600 gives
	 * "10:00". Values below 1 are raised to 1, so 0 gives "00:01"; minutes above 99 just grow
	 * wider.
	 */
	private String getCurPlayerDurationFormat(int iDuration) 
	{
 		int iMin = 1;
 		String strDuration="";
 		if (iDuration < 1) {
			iDuration = 1;
		}
 		try {
 			iMin = iDuration / 60;
 			if (iMin > 9) {
 	 			strDuration = iMin + ":";
 			} else {
 	 			strDuration = "0" + iMin + ":";
 			}
 			iMin = iDuration % 60;
 			if (iMin > 9) {
 	 			strDuration += "" +iMin ;
 			} else {
 	 			strDuration += "0" +iMin ;
 			}
 		} catch (IllegalStateException ex) {
 			mMediaPlayer.reset();
 		} catch (Exception ex) {
 			ex.printStackTrace();
 		}
 		return strDuration;
 	}

	
	/**
	 * Bounds-checked lookup into mList; any position outside the list, including -1 for "no row",
	 * gives null, which callers test before use.
	 */
	private Object getElement(int iIndex) {
		Object object = null;
		if (mList != null && iIndex >= 0 && iIndex < mList.size()) {
			object = mList.get(iIndex);
		}
		return object;
	}
	
	
	/**
	 * Runs only while a seek bar is attached and the player is playing. It copies the play
	 * fraction into the bar, saves it and schedules the next call, so the loop ends by itself once
	 * playback pauses or stops.
	 */
	private void updateSeekBar()
	{
		if (null != currentPlaySeekBar && RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
			currentPlaySeekBar.setProgress((int) (SEEK_BAR_MAX * RingPlayer.getShareRingPlayer().playProgress()));		
			currentPlayProgress = currentPlaySeekBar.getProgress();
			mHandler.postDelayed(mUpdateSeekBar, 25);
	
			// The first positive progress of a streamed ring marks the end of buffering: the state
			// becomes Start and the row's waiting layout is hidden.
			if (isOnlinePlay && 
					currentPlayProgress>0 && 
					Online_Play_State == ONLINE_PLAY_Loading
					) {
				Online_Play_State = ONLINE_PLAY_Start;	
				if (currentPlayOnlinelayout!=null) {
					currentPlayOnlinelayout.setVisibility(View.GONE);
				}
				
				// Code 99 has no case in myHandler, so it only dismisses the streaming wait
				// dialog.
				myHandler.sendEmptyMessage(99);
			}
		}
	}
	/**
	 * Opens CutEditActivity for the file with an edit intent; files ending in ".ogg" get an alert
	 * instead. Any failure to start is only logged.
	 */
	private void startRingdroidEditor(String strDir) 
    {
		try {
    		if (!strDir.endsWith(".ogg")) {
    			  Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(strDir));
    			  intent.putExtra("was_get_content_intent", RingtoneApp.WasGetContentIntent);
    			  intent.setClassName("com.quatetia.baby", "com.quatetia.baby.CutEditActivity");
    			  startActivityForResult(intent, RingtoneApp.REQUEST_CODE_EDIT);
			}else {
				Log.e("test", "filename = "+strDir+" is ogg");

				new AlertDialog.Builder(this)
    			.setTitle(getResources().getString(R.string.alteout))
    			.setMessage(getResources().getString(R.string.bad_extension_error)+" .ogg ")
    			.setIcon(android.R.drawable.ic_dialog_info)
    			.setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    				}
    			})
    			.show();	
			}
	        
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
    }
	/**
	 * Stops the player. If the row at pos is on screen and not idle, it is collapsed: the play
	 * widgets are hidden, the time label comes back, the bar goes to zero and the waiting layout
	 * is hidden. The state is reset to Idle and the ring to 0.
	 */
	private void stopOnlinePlay(int pos)
	{
		RingPlayer.getShareRingPlayer().stopPlayback();
        mVisibleItemCount = listView.getChildCount();
        // The check uses currentPlayViewPos while the loop looks for pos; callers pass
        // currentPlayViewPos or the tapped row, which is the playing one in the loading case.
        if (currentPlayViewPos >= mFirstVisibleItem && currentPlayViewPos < mFirstVisibleItem + mVisibleItemCount) {
        	int index = mFirstVisibleItem;
        	for (int i = 0; i < mVisibleItemCount; i++)
            {
        	// For example with first visible item 10 and pos 13, the match is at i = 3, which is
        	// also the child index passed to getChildAt.
        	if (index + i == pos) {
				
            	RingInfo otherRing = (RingInfo)getElement(index + i);
            	if (null != otherRing) {
            		Log.e("test", "otherRing.mState = "+otherRing.mState);
            		
            		if (otherRing.mState != 0) {
	      		         View vw = listView.getChildAt(i);
	            		 if (null != vw) {
	            			 Online_Play_State = ONLINE_PLAY_Idle;
	            			 View btnTitle = vw.findViewById(R.id.btn_title);
	            			 View mainFrame3 = vw.findViewById(R.id.main_frame3);
	
	            			 otherRing.mState = 0;
	            			 	
	            			 btnTitle.setVisibility(View.GONE);
	            			 mainFrame3.setVisibility(View.GONE);
	            			 btnTitle.startAnimation(animation_hide);
	            			 mainFrame3.startAnimation(animation_hide);
	            								
	            			 View tv_ringtime = vw.findViewById(R.id.tv_ringtime);
	            			 tv_ringtime.setVisibility(View.VISIBLE);
	            			 tv_ringtime.startAnimation(animation_display);
	            			 
	            			 SeekBar delSeekBar = (SeekBar) mainFrame3.findViewById(R.id.play_seek_bar);
	            			 delSeekBar.setProgress(0);
	
	            			 RelativeLayout onlineplay_layout = (RelativeLayout) vw.findViewById(R.id.onlineplay_layout);
	            			 onlineplay_layout.setVisibility(View.GONE);	            			 
							}
	            		}
	            	}
	            }
			}
        }
        // No row plays any more, so a tap on the same row starts it again.
        currentPlayViewPos = -1;
        
	}
	/**
	 * Toggles the current row: a playing ring (state 1) pauses and keeps its bar position; any
	 * other state starts playing. The row's widgets become the current ones for later callbacks
	 * and the seek bar loop.
	 */
	private void playerClick(int iViewPos, View btnTitle, View mainFrame3, View tv_ringtime, SeekBar seekBar) 
	{	
		RingInfo ring = (RingInfo) getElement(iViewPos);
		if (null == ring || null == btnTitle || null == mainFrame3) return;		
		currentBtnTitle = btnTitle;
		
		currentPlayViewPos = iViewPos;

		currentPlaySeekBar = seekBar;

		if (ring.mState == 1) {
			ring.mState = 2;
			RingPlayer.getShareRingPlayer().pausePlayback();
			currentPlayProgress = currentPlaySeekBar.getProgress();
			Online_Play_State = ONLINE_PLAY_Pause;
			Log.e("test", "currentPlayProgress = "+currentPlayProgress);
		} else {
			ring.mState = 1;
			Log.e("test", "Online_Play_State = "+Online_Play_State);
			
			
			String playFile;
			// A downloaded local file is preferred; otherwise the ring's URL is played.
			if (new File(ring.strDir).exists()) {
				playFile = ring.strDir;
			} else {
				playFile = ring.ringUrl;
			}
			// After a finish, stop or error, playback restarts from zero by streaming and shows
			// the waiting layout. Otherwise it resumes at the saved position, for example 5000
			// resumes at 0.5.
			if (Online_Play_State == ONLINE_PLAY_OnFinish) {
				isOnlinePlay = true;
				
				Online_Play_State = ONLINE_PLAY_Loading;
				currentPlayOnlinelayout.startAnimation(animation_display);
				currentPlayOnlinelayout.setVisibility(View.VISIBLE);
				RingPlayer.getShareRingPlayer().onlinePlay(playFile, 0);
			}else {
				isOnlinePlay = false;
				
				RingPlayer.getShareRingPlayer().setPlayFile(playFile);
				RingPlayer.getShareRingPlayer().startPlayback((float)currentPlayProgress / SEEK_BAR_MAX);
			}
		}
		updateSeekBar();
	}
    /**
	 * 单击列表项，从头播放该位置的铃声（本地文件或在线地址）
	 * 
	 * @param iposition
	 * @param convertView
	 */
	private void mediaPlayerInPosition(int iposition,View convertView) {
		// The row's widgets are taken from the tapped view and stored as the current ones before
		// anything else, because the hide helpers and player callbacks read them.
		Log.e("test", "position = "+iposition);
		View btnTitle = convertView.findViewById(R.id.btn_title);
		View mainFrame3 = convertView.findViewById(R.id.main_frame3);
		View tv_ringtime = convertView.findViewById(R.id.tv_ringtime);
		SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.play_seek_bar);
		RelativeLayout onlineplay_layout = (RelativeLayout)convertView.findViewById(R.id.onlineplay_layout);
		
        mVisibleItemCount = listView.getChildCount();
		RingInfo ring = (RingInfo)getElement(iposition);	
		if (ring!= null) {
			currentPlayViewPos = iposition;
			currentPlaySeekBar = seekBar;
			currentBtnTitle = btnTitle;
			currentPlayOnlinelayout=onlineplay_layout;
			
			// 隐藏其他播放项
			hideOtherPlayView(iposition);
			// 隐藏其他扩展项
			hideOtherExpandView(iposition);
			
			// The shared player is cleared before the new ring starts so no earlier source keeps
			// playing.
			RingPlayer.getShareRingPlayer().clear();
			// 重置mList中其他项的播放状态
			updateListPlayMode(iposition);
			ring.mState = 1;
			
			btnTitle.startAnimation(animation_display);
			mainFrame3.startAnimation(animation_display);
			tv_ringtime.setVisibility(View.GONE);
			
			tv_ringtime.startAnimation(animation_hide);
			
			btnTitle.setVisibility(View.VISIBLE);
			mainFrame3.setVisibility(View.VISIBLE);
			
			btnTitle.setBackgroundDrawable(pauseDrawable);
			currentPlayProgress = 0;
			
			String playFile;
			// A downloaded file plays at once from the start; otherwise the URL streams from the
			// start with the waiting layout shown, and buffering ends in updateSeekBar.
			if (new File(ring.strDir).exists()) {				
				isOnlinePlay = false;
				// 隐藏本项在线播放，直接播本地的
				onlineplay_layout.setVisibility(View.GONE);
				playFile = ring.strDir;
				RingPlayer.getShareRingPlayer().setPlayFile(playFile);	
				RingPlayer.getShareRingPlayer().startPlayback(0);
				updateSeekBar();
			} else {
				playFile = ring.ringUrl;
				isOnlinePlay = true;
				Online_Play_State = ONLINE_PLAY_Loading;
				// 设置播放状态，显示等待图标
				onlineplay_layout.startAnimation(animation_display);
				onlineplay_layout.setVisibility(View.VISIBLE);
				
				
				RingPlayer.getShareRingPlayer().onlinePlay(playFile, 0);
				
			} 
		    
		}
	}
    /**
     * 隐藏其他播放项
     * @param iViewPos:保留不需隐藏的项的位置信息
     */
    private void hideOtherPlayView(int iViewPos)
    {
 		// Collapses every visible non-idle row except iViewPos and resets its ring to 0. The
 		// caller has just set currentPlayViewPos to the tapped row, so the range check tests that
 		// row's visibility.
 		Log.e("test", "mFirstVisibleItem = "+mFirstVisibleItem+" mVisibleItemCount = "+mVisibleItemCount);
 		mVisibleItemCount = listView.getChildCount();
        if (currentPlayViewPos >= mFirstVisibleItem && currentPlayViewPos < mFirstVisibleItem + mVisibleItemCount) {
	        int index = mFirstVisibleItem;
	        for (int i = 0; i < mVisibleItemCount; i++) {
	        	if (index + i != iViewPos) {
		            RingInfo otherRing = (RingInfo)getElement(index + i);
		            if (null != otherRing) {
		            	Log.e("test", "otherRing.mState = "+otherRing.mState);
		            	if (otherRing.mState != 0) {
			    		         View vw = listView.getChildAt(i);
			          
			            		 if (null != vw) {
			            			 Log.e("test", " vw not null");
			            			 View btnTitle = vw.findViewById(R.id.btn_title);
			            			 View mainFrame3 = vw.findViewById(R.id.main_frame3);
			            			 otherRing.mState = 0;
		            			 	
			            			 btnTitle.setVisibility(View.GONE);
			            			 mainFrame3.setVisibility(View.GONE);
			            			 btnTitle.startAnimation(animation_hide);
			            			 mainFrame3.startAnimation(animation_hide);
			            								
			            			 View tv_ringtime = vw.findViewById(R.id.tv_ringtime);
			            			 tv_ringtime.setVisibility(View.VISIBLE);
			            			 tv_ringtime.startAnimation(animation_display);
			            			 
			            			 SeekBar delSeekBar = (SeekBar) mainFrame3.findViewById(R.id.play_seek_bar);
			            			 delSeekBar.setProgress(0);

			        		           RelativeLayout onlineplay_layout = (RelativeLayout) vw.findViewById(R.id.onlineplay_layout);
			        		           onlineplay_layout.setVisibility(View.GONE);	
			            		 }
		            	}
		            }
	        	}
	        }
	    }
    }
    
    /**
     * 收缩除iViewPos外其他可见的扩展项
     * @param iViewPos:保留不需收缩的项的位置信息
     */
    private void hideOtherExpandView(int iViewPos)
    {
         // Folds the footer of every visible expanded row except iViewPos with a 500 ms animation.
         // It only runs when the last expanded row (currentViewPos) is within the visible range.
         mVisibleItemCount = listView.getChildCount();
        if (currentViewPos >= mFirstVisibleItem && currentViewPos < mFirstVisibleItem + mVisibleItemCount) {
	        int index = mFirstVisibleItem;
	        for (int i = 0; i < mVisibleItemCount; i++) {
	        	if (index + i != iViewPos) {
		            RingInfo otherRing = (RingInfo)getElement(index + i);
		            if (null != otherRing && otherRing.bExpandMode) {
			            	View vw = listView.getChildAt(i);
			            	if (null != vw) {
			            		 View tmpFooter = vw.findViewById(R.id.footer);
			            		 otherRing.bExpandMode = !otherRing.bExpandMode;
			         			tmpFooter.startAnimation(new ViewExpandAnimation(tmpFooter, 500,otherRing.bExpandMode));
			            	}
		            }
	        	}
	        }
	    }
    }
	/**
	 * 展开扩展项
	 * @param position
	 * @param viewHolder
	 */
    private void expandView(int position,ViewHolder viewHolder)
    {
    	// Toggles the footer of the tapped row after folding the others; currentViewPos records it
    	// so the next fold pass can check its visibility.
    	final RingInfo ring = (RingInfo) getElement(position);
    	if (null == ring) return;
        RelativeLayout footer = viewHolder.footer;

        // 隐藏其他展开项
        hideOtherExpandView(position);
        // Clears the expand flag on every other row, including rows off screen that the fold pass
        // above cannot reach, so they come back folded in getView.
        updateListExpand(position);

        ring.bExpandMode = !ring.bExpandMode;	
        footer.startAnimation(new ViewExpandAnimation(footer, 500,ring.bExpandMode));
	    currentViewPos = position;
    }
    
    /**
     * 收起除position外所有项的展开状态
     * @param position
     */
    public void updateListExpand(int position)
    {
    	// Walks the whole list, not just visible rows, because getView rebuilds each row from
    	// these flags when it scrolls in.
    	int i;
    	for(i=0; i<mList.size(); i++)
    	{
    		if(i != position)
    		{
    			final RingInfo ring = mList.get(i);
    			ring.bExpandMode = false;
    		}
    	}
    }
    
    /**
     * 重置除position外所有项的播放状态
     * @param position
     */
    public void updateListPlayMode(int position)
    {
    	// Every ring but the one at position goes back to state 0, so getView draws no other row
    	// as playing.
    	int i;
    	for(i=0; i<mList.size(); i++)
    	{
    		if(i != position)
    		{
    			final RingInfo ring = mList.get(i);
    			ring.mState = 0;
    		}
    	}
    }

    /**
     * Path of the ring chosen for a contact, kept until the contact picker returns in
     * onActivityResult.
     */
    private String  mRingtonePath="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择联系人后设置联系人铃声
		if (requestCode == RingtoneSetting.REQUEST_CONTACT && data!=null) {
			Uri contactUri = data.getData();
			try {
				Uri newUri = RingtoneSetting.insertDatabase(this,RingtoneSetting.TYPE_CONTACT,mRingtonePath);
				// The contact id is the text after the last slash of the returned Uri, for example
				// ".../contacts/42" gives 42; a parse or database failure is only printed.
				RingtoneSetting.handleRingtonePicked(SearchActivity.this, newUri,Long.parseLong(contactUri.toString().substring(contactUri.toString().lastIndexOf("/")+1, contactUri.toString().length())));
				Toast.makeText(SearchActivity.this, getString(R.string.custom_set_success),Toast.LENGTH_LONG).show();   

			} catch (Exception e) {
				e.printStackTrace();
			}    
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Runs the provider query off the main thread and reports only through myHandler:
     * CHANGE_SOURCE_TAG on success, 0 (error toast) on any exception.
     */
    private class SearchAsyncTask  extends AsyncTask<String, Void, Object> {
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    }
		@Override
		protected Object doInBackground(String... params) {
			try {
				String query = params[0];
				Log.e("test", "query = "+query);
				// The query text is passed as the selection argument; RingDictProvider decides how
				// it is matched.
				Cursor cursor = managedQuery(RingDictProvider.CONTENT_URI, null, null,new String[] { query }, null);
				getData(cursor,query,true);
				// getData has already filled tmpList and the header text, which the handler reads
				// when this message is handled.
				myHandler.sendEmptyMessage(CHANGE_SOURCE_TAG);
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(0);
			}
			
			return null;
		}
		
	    @Override
	    protected void onPostExecute(Object result) {
	    	super.onPostExecute(result);
	    }
	    
	}
	/**
	 * Binds mList rows to views and doubles as the list's scroll listener, so the visible range
	 * stays current for the helpers that map positions to child views.
	 */
	class NewNetworkAdapter extends BaseAdapter implements android.widget.AbsListView.OnScrollListener{
		ListView baseListView;
		private ViewHolder holder;
        /**
         * Registering here replaces any scroll listener set by an earlier adapter, which
         * changeDataSource discards.
         */
        public NewNetworkAdapter(ListView lstView){
            baseListView = lstView;
            baseListView.setOnScrollListener(this);
        }
        /**
         * The two values recorded here are what every position-to-child conversion in this class
         * relies on.
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        
        @Override
        public int getCount() {
            return (null == mList)? 0 : mList.size();
        }

        @Override
        public Object getItem(int iIndex) {
            return getElement(iIndex);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views keep their ViewHolder in the view tag. Each bind resets the row from its
         * RingInfo: title without ".mp3" and with underscores as spaces, duration and size,
         * download or set icon, and playing or collapsed layout.
         */
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();  
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.new_network_rm_list_item, null);
				holder.img_title=(ImageView)convertView.findViewById(R.id.img_title);
				holder.btn_title = (Button) convertView.findViewById(R.id.btn_title);
				holder.btn_tool=(Button) convertView.findViewById(R.id.btn_tool);
				holder.tv_ringname=(TextView) convertView.findViewById(R.id.tv_ringname);
				holder.tv_ringtime=(TextView) convertView.findViewById(R.id.tv_ringtime);
				holder.tv_totaltime=(TextView) convertView.findViewById(R.id.tv_totaltime);
				holder.play_seek_bar=(SeekBar)convertView.findViewById(R.id.play_seek_bar);
				
				holder.btnCall=(ImageView) convertView.findViewById(R.id.btnCall);
				holder.btnSms=(ImageView) convertView.findViewById(R.id.btnSms);
				holder.btnContact=(ImageView) convertView.findViewById(R.id.btnContact);
				holder.btnAlarm=(ImageView) convertView.findViewById(R.id.btnAlarm);
				holder.btnCut=(ImageView) convertView.findViewById(R.id.btnCut);
				
				holder.main_frame3=(LinearLayout) convertView.findViewById(R.id.main_frame3);
				holder.footer=(RelativeLayout) convertView.findViewById(R.id.footer);
				holder.pbOnline=(ProgressBar) convertView.findViewById(R.id.pbOnline);
				holder.onlineplay_layout=(RelativeLayout)convertView.findViewById(R.id.onlineplay_layout);

				// Button tags are set once per inflated view; the click listeners are replaced on
				// every bind because they carry the position.
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);
				holder.btn_tool.setTag(TAG_EXPAND);
				holder.btn_title.setTag(TAG_PLAY);
				
				holder.btnCall.setTag(TAG_CALL);
				holder.btnSms.setTag(TAG_SMS);
				holder.btnContact.setTag(TAG_CONTACT);
				holder.btnAlarm.setTag(TAG_ALARM);
				holder.btnCut.setTag(TAG_CUT);
				
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);
				convertView.setTag(holder);  
                
			} else {
				holder = (ViewHolder) convertView.getTag(); 
			}
			holder.pos = position;
			RingInfo ring = (RingInfo) getElement(position);
			if(ring!=null)
			{
				// New listeners are built on each bind so a recycled view never acts on the
				// position it held before.
				holder.btn_title.setOnClickListener(new buttonListener(holder,position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder,position));
				holder.btnCall.setOnClickListener(new buttonListener(holder,position));
				holder.btnSms.setOnClickListener(new buttonListener(holder,position));
				holder.btnContact.setOnClickListener(new buttonListener(holder,position));
				holder.btnAlarm.setOnClickListener(new buttonListener(holder,position));
				holder.btnCut.setOnClickListener(new buttonListener(holder,position));

				holder.tv_ringname.setText(ring.strTitle.replace(".mp3", "").replace("_", " "));
				String strDur = getCurPlayerDurationFormat(ring.iDuration);
				holder.tv_ringtime.setText(strDur+"  "+ring.lFilesize+"KB");
				holder.tv_totaltime.setText(strDur);
				
				holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_download);		
				holder.pbOnline.setVisibility(View.GONE);

				// A ring whose file already exists on disk shows the set-as icon in place of the
				// download icon.
				if (new File(ring.strDir).exists()) {
					holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_set);		
				}
				
				holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				
				holder.pbOnline.setVisibility(View.GONE);				
				if (new File(ring.strDir).exists()) {
					Log.e("test", "is exists ring.strDir = "+ring.strDir);
					holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_set);		
				}
				holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				

		        holder.onlineplay_layout.setVisibility(View.GONE);
		        
				// When the playing row is rebound, the current widgets are re-pointed at this view
				// and its bar gets the saved progress, so the seek bar loop and player callbacks
				// update what is on screen.
				if (currentPlayViewPos==position) {
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);
					
					if (ring.mState == 1) {
						holder.btn_title.setBackgroundDrawable(pauseDrawable);
					} else {
						holder.btn_title.setBackgroundDrawable(playDrawable);
					}
					Log.e("test", "currentPlayProgress = "+currentPlayProgress);
		            holder.play_seek_bar.setProgress(currentPlayProgress);
		            
		            currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					
					currentPlayOnlinelayout=holder.onlineplay_layout;
					
		            // While the player is not playing, the local path is loaded again so a later
		            // resume plays the right file.
		            if (RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE) {
		            	RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
			            
					}
		            
		            if (Online_Play_State == ONLINE_PLAY_Loading) {
		            	currentPlayOnlinelayout.setVisibility(View.VISIBLE);
					}
		            
				} else {
		            holder.play_seek_bar.setProgress(0);
					holder.main_frame3.setVisibility(View.GONE);
					holder.btn_title.setVisibility(View.GONE);
					holder.tv_ringtime.setVisibility(View.VISIBLE);
				}
				// Folded rows hide the footer; expanded rows replay the expand animation so the
				// footer is open after scrolling back.
				if (!ring.bExpandMode) {
					holder.footer.setVisibility(View.GONE);
				}else {
					holder.footer.startAnimation(new ViewExpandAnimation(holder.footer, 500,ring.bExpandMode));
				}
			}
			
			return convertView;
		}
		
		//  内部类，添加一些事件监听的类
		class buttonListener implements View.OnClickListener{ 
		    private ViewHolder viewHolder = null;  
		    private int position;  
		    /**
		     * Holds the holder and position of one bind; the tag of the clicked view selects the
		     * action.
		     */
		    public buttonListener(ViewHolder viewHolder,int position){  
		        this.viewHolder = viewHolder;  
		        this.position = position;  
		    }  
		    @Override  
		    public void onClick(View v) {
		    	// Tags are the TAG_ integers stored in getView; a view without a tag would throw
		    	// here.
		    	int tag = Integer.valueOf(v.getTag().toString());
		    	Log.e("test", "tag = "+tag);
		        switch (tag) {
				// A downloaded ring opens its footer of set-as options. Otherwise the row's
				// progress bar appears and a download to the ring's local path starts, reporting
				// through downHandler.
				case TAG_EXPAND:
				{
					final RingInfo ring = (RingInfo) getElement(position);
					if (null != ring) {
						if (new File(ring.strDir).exists()) {							
							expandView(position,viewHolder);
						} else {							
							Log.e("test", "ring.ringUrl = "+ring.ringUrl+" ring.strDir = "+ring.strDir);
							viewHolder.pbOnline.setVisibility(View.VISIBLE);
							viewHolder.pbOnline.startAnimation(animation_display);
				        	
				        	startDownload(ring.ringUrl,ring.strDir,position);							
						}
					}
				}					
					break;
				// A play tap while a URL is buffering cancels the stream and collapses the row;
				// otherwise play or pause toggles.
				case TAG_PLAY:
					if (Online_Play_State == ONLINE_PLAY_Loading) {
						stopOnlinePlay(position);
					} else {
						playerClick(position,viewHolder.btn_title,viewHolder.main_frame3,viewHolder.tv_ringtime,viewHolder.play_seek_bar);

					}
					break;
				case TAG_CALL:
					{
						RingInfo ring = (RingInfo) getElement(position);
						if (null != ring) {
							// Call, alarm and notification each pass the local file path with the
							// matching RingtoneManager type, and a toast reports the boolean
							// result.
							if (RingtoneSetting.setRingtone(SearchActivity.this, RingtoneManager.TYPE_RINGTONE, ring.strDir)) {
								Toast.makeText(SearchActivity.this, getString(R.string.call_set_success),Toast.LENGTH_LONG).show();   
							}else {
								Toast.makeText(SearchActivity.this, getString(R.string.call_set_error),Toast.LENGTH_LONG).show();   
							}
						}
					}
					break;
				case TAG_ALARM:
					{
						RingInfo ring = (RingInfo) getElement(position);
						if (null != ring) {
							if (RingtoneSetting.setRingtone(SearchActivity.this, RingtoneManager.TYPE_ALARM, ring.strDir)) {
								Toast.makeText(SearchActivity.this, getString(R.string.alarm_set_success),Toast.LENGTH_LONG).show();   
							}else {
								Toast.makeText(SearchActivity.this, getString(R.string.alarm_set_error),Toast.LENGTH_LONG).show();   
							}
						}
					}
					break;
				case TAG_SMS:
					{
						RingInfo ring = (RingInfo) getElement(position);
						if (null != ring) {
							if (RingtoneSetting.setRingtone(SearchActivity.this, RingtoneManager.TYPE_NOTIFICATION, ring.strDir)) {
								Toast.makeText(SearchActivity.this, getString(R.string.notification_set_success),Toast.LENGTH_LONG).show();   
							}else {
								Toast.makeText(SearchActivity.this, getString(R.string.notification_set_error),Toast.LENGTH_LONG).show();   
							}
						}
					}
					break;
				// The path is saved first because setting a contact ringtone finishes in
				// onActivityResult after the contact picker returns.
				case TAG_CONTACT:
				{
					RingInfo ring = (RingInfo) getElement(position);
					if (null != ring) {
						mRingtonePath=ring.strDir;
						RingtoneSetting.setRingtone(SearchActivity.this, RingtoneSetting.TYPE_CONTACT, ring.strDir);
					}
					
				}
				break;
				// Only a ring whose file exists locally can be opened in the editor.
				case TAG_CUT:
					{
						RingInfo ring = (RingInfo) getElement(position);
						if (null != ring && new File(ring.strDir).exists()) {
							startRingdroidEditor(ring.strDir);
						}
					}
					break;
				default:
					break;
				}
		    } 
		}
	}
	
    /**
     * Caches one row's child views so rebinding a recycled view skips the view lookups; stored in
     * the row view's tag.
     */
    public final class ViewHolder {  
        public ImageView img_title; 
        public Button btn_title; 
        public Button btn_tool;
        public TextView tv_ringname; 
        public TextView tv_ringtime;
        public TextView tv_totaltime;
        public SeekBar play_seek_bar;
        
        public ImageView btnCall; 
        public ImageView btnSms; 
        public ImageView btnContact;  
        public ImageView btnAlarm; 
        public ImageView btnCut;  
        
        public LinearLayout main_frame3; 
        public RelativeLayout footer; 
        public RelativeLayout onlineplay_layout;
        public int pos;
        public ProgressBar pbOnline; 
    } 
    

	
    /**
     * 启动下载的线程
     */
    private void startDownload(String strUrl,final String strPath,int pos) {
    	// Each URL gets at most one MyDownloader, built with three threads, this handler and the
    	// two progress codes. It starts at once and stays in the map until finished or cleared.
    	int threadcount =3;
		MyDownloader downloader = downloaders.get(strUrl);
		if (downloader == null) {
			downloader = new MyDownloader(strUrl, strPath, threadcount, downHandler,pos,DOWNLOAD_UPDATE,DOWNLOAD_UPDATE_ERROR);
			downloaders.put(strUrl, downloader);
			
			downloader.start();
		}
	}

}
