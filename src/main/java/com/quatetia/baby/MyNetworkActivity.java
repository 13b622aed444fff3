/*
 * Shows one category of rings fetched from a server index, and lets the user preview each ring,
 * download it with a per-row progress bar, apply it as a ringtone, notification, alarm or contact
 * ring, or open it in an editor. onCreate turns the category extra into an index path, and
 * onResume calls startLoadData, which runs getData on a worker thread. getData either reuses a
 * RingInfoList cached under the MD5 of that path or fetches the page and parses it with the regex,
 * then fills tmpList and posts message 22 so changeDataSource copies it into mList on the main
 * thread. Playback goes through the shared RingPlayer, whose callbacks and the seek bar share the
 * current* fields and Online_Play_State. Downloads are tracked in the downloaders map and report
 * through downHandler.
 */
package com.quatetia.baby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quatetia.baby.asynctask.RingInfoAsyncTask;
import com.quatetia.baby.net.download.MyDownloader;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.HtmlRequest;
import com.quatetia.baby.util.MD5Util;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingInfoList;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.RingtoneSetting;
import com.quatetia.baby.util.ServerInfoList;
import com.quatetia.baby.util.ViewExpandAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Silences the lint warning for the non-static anonymous Handler subclasses myHandler and
 * downHandler, which hold a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MyNetworkActivity extends Activity implements
		RingPlayer.OnStateChangedListener {
	/**
	 * Three lazy capture groups take a ring's name, file size and duration from the index page.
	 * The pattern is passed both to HtmlRequest.regMatch and to RingInfoAsyncTask for background
	 * refreshes.
	 */
	private final String regex = "<name>(.*?)</name>.*<FileSize>(.*?)</FileSize><Duration>(.*?)</Duration>";
	
	private static final String AMR = "AMR";
	private static final String MP3 = "MP3";

	/**
	 * myHandler message that shows the loading dialog; getData posts it from the worker thread
	 * because a dialog must be shown on the main thread.
	 */
	private final int TAG_SHOW_NET_DIALOG = 1212;
	private final int TAG_SHOW_ONLINEPLAY_DIALOG = 1211;

	/**
	 * Row button tags, set with setTag in getView and read back in buttonListener.onClick to
	 * choose the action.
	 */
	private static final int TAG_EXPAND = 1101;
	private static final int TAG_PLAY = 1102;
	private static final int TAG_CALL = 1103;
	private static final int TAG_SMS = 1104;
	private static final int TAG_CONTACT = 1105;
	private static final int TAG_ALARM = 1106;
	private static final int TAG_COLLECT = 1107;
	private static final int TAG_CUT = 1108;
	/**
	 * Seek bar range. A position becomes a playback fraction by dividing by this value, so 2500
	 * means 0.25 of the ring.
	 */
	private static final int SEEK_BAR_MAX = 10000;
	private Dialog progressDialog = null;
	/**
	 * what codes that MyDownloader posts to downHandler: arg1 is the percent done, arg2 the list
	 * position, and obj the URL.
	 */
	private static final int DOWNLOAD_UPDATE = 1300;
	private static final int DOWNLOAD_UPDATE_ERROR = 1301;
	public static boolean isRun = true;

	/**
	 * Values of Online_Play_State. Loading means a stream has been requested but has not reported
	 * progress yet, and OnFinish makes the next playerClick restart through onlinePlay.
	 */
	private static final int ONLINE_PLAY_Cancel = 1200;
	private static final int ONLINE_PLAY_OnPrepared = 1201;
	private static final int ONLINE_PLAY_OnFinish = 1202;
	private static final int ONLINE_PLAY_Idle = 1203;
	private static final int ONLINE_PLAY_Start = 1204;
	private static final int ONLINE_PLAY_Pause = 1205;// pause
	private static final int ONLINE_PLAY_Loading = 1206;// loading buffer

	/**
	 * True when the current ring plays from ringUrl because no local file exists at strDir.
	 */
	boolean isOnlinePlay = false;
	private NewNetworkAdapter mAdapter;

	/**
	 * Rows are revealed in pages. getCount shows loadPageNum times Page_Max_Num rows, capped at
	 * mList's size.
	 */
	private int loadPageNum = 1;
	private int Page_Max_Num = 300;
	/**
	 * Server-relative index path built in onCreate. Its MD5 is the cache key in RingClassDataSet.
	 */
	private String pathUrl = "";
	private ListView listView;
	/**
	 * Set once no further page can be revealed, which stops the paging logic in
	 * onScrollStateChanged.
	 */
	private boolean isLast = false;
	/**
	 * True once a load has produced rows or reached the last page. onResume starts a load only
	 * while this is false.
	 */
	protected boolean loadStatus = false;
	/**
	 * First visible position saved before a page is revealed. Message 1 restores the list to one
	 * row above it.
	 */
	private int prePosition = 0;
	public static final String baseUrl = "";

	/**
	 * Equal to the category name; ring URLs are built as first server + this + "/" + file name.
	 */
	private String baseDownUrl = "";
	private String ringClassName = "";
	protected AdView adView;
	/**
	 * Empty/error panel with the retry button btn_try. myHandler hides it for every message and
	 * shows it again only for errors or an empty result.
	 */
	RelativeLayout empyt_frame;
	Button btn_try;
	/**
	 * Static, because the adapter's onScroll updates them. Row views are reached as
	 * listView.getChildAt(position - mFirstVisibleItem), so with first visible 12 the row at
	 * position 14 is child 2.
	 */
	private static int mFirstVisibleItem = 0;
	private static int mVisibleItemCount = 0;

	/**
	 * Filled by the worker thread in getData and read on the main thread when message 22 reaches
	 * changeDataSource.
	 */
	ArrayList<RingInfo> tmpList = new ArrayList<RingInfo>();

	/**
	 * Identify the current load thread. cancelLoading sets them to -1 and false so a getData still
	 * fetching the page returns without publishing.
	 */
	private static long downThreadId = -1;
	private static boolean downThreadState = true;

	private boolean isOnline = true;
	private int Online_Play_State = ONLINE_PLAY_Idle;

	/**
	 * Main-thread handler for load results. Every message first dismisses the loading dialog and
	 * hides the empty panel, so a code with no case, such as 99, still has that effect. Codes: 0
	 * error, 1 page revealed, 2 last page or nothing found, 22 publish tmpList.
	 */
	private final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			empyt_frame.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Toast.makeText(MyNetworkActivity.this,
						getString(R.string.netrequesterror), Toast.LENGTH_LONG)
						.show();
				empyt_frame.setVisibility(View.VISIBLE);
				break;

			case 1:
				// Only pages after the first announce their number.
				if (loadPageNum > 1) {
					Toast.makeText(
							MyNetworkActivity.this,
							getString(R.string.load_page_info, loadPageNum),
							Toast.LENGTH_SHORT).show();
				}
				// With prePosition 0 (the first page) the list keeps its scroll position.
				if (prePosition > 0) {
					listView.setSelection(prePosition - 1);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				// An empty result with nothing already listed shows the empty panel instead of the
				// last-page toast.
				if (mList.size() > 0) {
					Toast.makeText(MyNetworkActivity.this,
							getString(R.string.lastpage), Toast.LENGTH_SHORT)
							.show();
				} else {
					empyt_frame.setVisibility(View.VISIBLE);
				}
				break;
			case 22:
				changeDataSource(tmpList);
				break;
			case TAG_SHOW_NET_DIALOG:
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Applies MyDownloader progress to the row on screen. Messages for a URL no longer in
	 * downloaders are ignored, so updates arriving after an error or after clearDownloadTask do
	 * nothing. A row scrolled out of view gives null from getChildAt and is skipped.
	 */
	private final Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE:
				String url = (String) msg.obj;
				if (downloaders.get(url) != null) {
					final int length = msg.arg1;
					final int position = msg.arg2;
					final int index = position - mFirstVisibleItem;
					Log.e("test", "DOWNLOAD_UPDATE position = " + position
							+ " length = " + length);
					View vw = listView.getChildAt(index);
					if (vw != null) {
						ProgressBar pbOnline = (ProgressBar) vw
								.findViewById(R.id.pbOnline);
						if (pbOnline != null) {
							pbOnline.setVisibility(View.VISIBLE);
							pbOnline.setProgress(length);

							// 100 percent counts as done: the tool button switches to the set icon
							// and the downloader is released and removed, so the URL can be
							// downloaded again later.
							if (downloaders.get(url) != null && length == 100) {
								Button btnTool = (Button) vw
										.findViewById(R.id.btn_tool);
								pbOnline.setVisibility(View.GONE);
								pbOnline.startAnimation(animation_hide);
								btnTool.setBackgroundResource(R.drawable.xml_btn_set);
								downloaders.get(url).clear();
								downloaders.remove(url);
								// The toast shows the file name between the last "/" and the last
								// "."; for ".../Lullaby.mp3" it shows "< Lullaby >".
								Toast.makeText(
										MyNetworkActivity.this,
										getString(R.string.download_finish)
												+ " < "
												+ url.substring(
														url.lastIndexOf("/") + 1,
														url.lastIndexOf("."))
												+ " > ", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				} else {
					return;
				}
				break;
			// On failure the bar is hidden and the downloader removed, so a later tap on the tool
			// button starts a fresh download through startDownload.
			case DOWNLOAD_UPDATE_ERROR:
				Log.e("test", "DOWNLOAD_UPDATE_ERROR =============");
				String urlError = (String) msg.obj;
				final int position = msg.arg2;
				final int index = position - mFirstVisibleItem;
				Log.e("test", "DOWNLOAD_UPDATE_ERROR position = " + position);
				View vwError = listView.getChildAt(index);
				if (vwError != null) {
					ProgressBar pbOnline = (ProgressBar) vwError
							.findViewById(R.id.pbOnline);
					if (pbOnline != null) {
						pbOnline.setVisibility(View.GONE);
						pbOnline.startAnimation(animation_hide);
					}
				}
				if (downloaders.get(urlError) != null) {
					downloaders.get(urlError).clear();
					downloaders.remove(urlError);
				}
				Toast.makeText(MyNetworkActivity.this,
						getString(R.string.download_error), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Position of the row whose tool footer was expanded last; hideOtherExpandView works only
	 * while this row is on screen.
	 */
	private int currentViewPos = -1;

	/**
	 * Replaces the rows on the main thread. Playback is stopped and mStopUiUpdate set while the
	 * adapter is rebuilt, so a pending mUpdateSeekBar does nothing against the old views. A null
	 * list leaves everything unchanged.
	 */
	private void changeDataSource(List<RingInfo> list) {
		if (list != null) {
			mStopUiUpdate = true;
			RingPlayer.getShareRingPlayer().stopPlayback();
			if (mAdapter != null) {
				listView.setAdapter(null);
				mAdapter = null;
			}
			mList.clear();
			mList.addAll(list);
			// A new adapter also registers itself again as the list's scroll listener in its
			// constructor.
			mAdapter = new NewNetworkAdapter(listView);
			listView.setAdapter(mAdapter);
			mVisibleItemCount = listView.getChildCount();
			mStopUiUpdate = false;
		}
	}

	/**
	 * The row being played and its widgets. getView points these at the new views whenever that
	 * row is rebound after recycling.
	 */
	private int currentPlayViewPos = -1;
	private int currentPlayProgress = 0;
	private View currentBtnTitle = null;
	private SeekBar currentPlaySeekBar = null;
	private RelativeLayout currentPlayOnlinelayout = null;

	/**
	 * Used only to repeat mUpdateSeekBar every 25 ms during playback.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_rm_list);
		isRun = false;
		ringClassName = getIntent().getStringExtra("RingClassBaseNameMarker");
		baseDownUrl = ringClassName;
		TextView netCategoryName = (TextView) findViewById(R.id.netCategoryName);
		// Underscores in the category name are shown as spaces.
		netCategoryName.setText(ringClassName.replace("_", " "));
		pathUrl = baseDownUrl + "/index1.xml";
		Log.e("test", "pathUrl = " + pathUrl);
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		RingUtil.setSubFolder(getPackageName());
		initView();
		// Only an empty adapter is set here; the first load starts in onResume because loadStatus
		// is still false.
		setDataSource();
		mVisibleItemCount = listView.getChildCount();

		// Read-only, shared or missing external storage shows an alert whose OK button closes the
		// activity, since rings are downloaded to and played from files.
		String strStatus = Environment.getExternalStorageState();
		if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		} else if (strStatus.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		} else if (!strStatus.equals(Environment.MEDIA_MOUNTED)) {
			showFinalAlert(getResources().getText(R.string.no_sdcard));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mStopUiUpdate = true;
		RingPlayer.getShareRingPlayer().stopPlayback();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(null);
	}

	/**
	 * RingPlayer callback. It only acts while a row is current, switching the play/pause icon. On
	 * FINISHED_STATE it resets the ring and its progress and records OnFinish, so the next play
	 * tap goes through onlinePlay. During Loading the pause icon is kept because the stream has
	 * not started.
	 */
	public void onStateChanged(int state) {
		if (currentBtnTitle != null) {
			Log.e("test", "============onStateChanged = " + state);
			if (state == RingPlayer.PLAYING_STATE) {// playing
				currentBtnTitle.setBackgroundDrawable(pauseDrawable);
			} else {
				currentBtnTitle.setBackgroundDrawable(playDrawable);
			}
			if (state == RingPlayer.FINISHED_STATE) {
				Online_Play_State = ONLINE_PLAY_OnFinish;
				RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
				if (ring != null) {
					ring.mState = state;
					currentPlayProgress = 0;
					if (currentPlaySeekBar != null) {
						currentPlaySeekBar.setProgress(0);
					}
				}

			}

			if (Online_Play_State == ONLINE_PLAY_Loading) {
				currentBtnTitle.setBackgroundDrawable(pauseDrawable);
			}

		}

	}

	/**
	 * Marks the current ring as playing (mState 1) from position 0 and starts seek bar polling.
	 * Nothing happens when no row is current, because getElement returns null for -1.
	 */
	public void onStartOnlinePlay() {
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null) {
			Log.e("test", "onStartOnlinePlay ... ");
			ring.mState = 1;
			currentPlayProgress = 0;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
			updateSeekBar();
		}
	}

	/**
	 * Marks the current ring stopped (mState 3) with zero progress and records OnFinish, so the
	 * next play tap reloads through onlinePlay.
	 */
	public void onOnlinePlayStop() {
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null) {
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
	 * Same reset as onOnlinePlayStop, then a network-error toast, and stopOnlinePlay collapses the
	 * row and clears currentPlayViewPos.
	 */
	public void onError(int error){
		Log.e("test", "@@@@@  onError = " + error);
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null) {
			Log.e("test", "onStartOnlinePlay ... ");
			ring.mState = 3;
			currentPlayProgress = 0;
			Online_Play_State = ONLINE_PLAY_OnFinish;
			if (currentPlaySeekBar != null) {
				currentPlaySeekBar.setProgress(0);
			}
			Toast.makeText(this, getString(R.string.netrequesterror), Toast.LENGTH_LONG).show();
			stopOnlinePlay(currentPlayViewPos);
		}
	}

	Drawable playDrawable;
	Drawable pauseDrawable;

	/**
	 * Wires the list, retry button, loading dialog, animations and banner ad. Must run before
	 * setDataSource, because listView is assigned here.
	 */
	private void initView() {
		playDrawable = getResources().getDrawable(R.drawable.btn_play);
		pauseDrawable = getResources().getDrawable(R.drawable.btn_pause);
		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.lv_list);
		Button goButton = (Button) findViewById(R.id.goButton);
		goButton.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int pos,
					long id) {
				// A tap on the row already playing is ignored; stopOnlinePlay sets
				// currentPlayViewPos to -1 so the same row can be started again.
				if (view != null) {
					if (currentPlayViewPos == pos) {
						return;
					}
					mediaPlayerInPosition(pos, view);
				}
			}
		});

		btn_try = (Button) findViewById(R.id.btn_try);
		btn_try.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadData();
			}
		});

		View v = LayoutInflater.from(this).inflate(R.layout.new_process_dialog,
				null);
		progressDialog = RingtoneApp.createLoadingDialog(this, v,
				getResources().getString(R.string.netwaiting));
		// Both the dialog's cancel button and dismissing it with back go through cancelLoading.
		btnCancel = (Button) v.findViewById(R.id.dialog_negative_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelLoading();
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelLoading();
			}
		});
		animation_display = AnimationUtils.loadAnimation(this,
				R.anim.view_display);
		animation_hide = AnimationUtils.loadAnimation(this, R.anim.view_hide);

		// Banner ad added to the layout's R.id.ad container and loaded with a default request.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	Button btnCancel;
	Button btnCancel_online;
	Animation animation_display;
	Animation animation_hide;

	/**
	 * Makes any in-flight getData drop its result by changing downThreadState and downThreadId,
	 * then interrupts the load thread. The activity is closed only when a load thread has been
	 * created.
	 */
	private void cancelLoading() {
		Log.e("test", "progressDialog is cancle..");
		downThreadState = false;
		downThreadId = -1;
		if (mDownload != null) {
			try {
				mDownload.interrupt();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * Repeats updateSeekBar, which reposts this runnable while the player is playing.
	 * mStopUiUpdate breaks the chain.
	 */
	private final Runnable mUpdateSeekBar = new Runnable() {
		public void run() {
			if (!mStopUiUpdate)
				updateSeekBar();
		}
	};

	/**
	 * Starts true; onResume sets it false and onPause and changeDataSource set it true.
	 */
	private boolean mStopUiUpdate = true;

	/**
	 * One listener is shared by every row's seek bar. A drag pauses playback and releasing
	 * restarts at the chosen fraction. Both are ignored while a stream is still Loading.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private final int DELTA = 500;
		private int mProgress = 0;
		private boolean mPlayingAnimation = false;
		private boolean mForwardAnimation = true;

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (Online_Play_State != ONLINE_PLAY_Loading) {
				Log.e("test", "onStopTrackingTouch seekBar.getProgress() = "
						+ seekBar.getProgress() / (float) SEEK_BAR_MAX);
				RingPlayer.getShareRingPlayer().startPlayback(
						seekBar.getProgress() / (float) SEEK_BAR_MAX);
				RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
				if (ring != null) {
					ring.mState = 1;
				}
				updateSeekBar();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.e("test", "onStartTrackingTouch ...");
			if (Online_Play_State != ONLINE_PLAY_Loading) {
				RingPlayer.getShareRingPlayer().pausePlayback();
				RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
				if (ring != null) {
					ring.mState = 2;
				}
				mPlayingAnimation = false;
			}
		}

		// Tracks the drag direction with a 500-unit band (5% of the range): mForwardAnimation
		// flips only when the thumb moves at least DELTA away from the last anchor. Going 1000 to
		// 1400 changes nothing; 1000 to 1600 moves the anchor forward.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				if (!mPlayingAnimation) {
					mForwardAnimation = true;
					mPlayingAnimation = true;
					mProgress = progress;
				}
				if (progress >= mProgress + DELTA) {
					if (!mForwardAnimation) {
						mForwardAnimation = true;
					}
					mProgress = progress;
				} else if (progress < mProgress - DELTA) {
					if (mForwardAnimation) {
						mForwardAnimation = false;
					}
					mProgress = progress;
				}
			}
		}
	};

	/**
	 * Copies player progress to the current seek bar, e.g. 0.4 becomes 4000, and schedules itself
	 * again in 25 ms. Polling stops as soon as the player leaves PLAYING_STATE.
	 */
	private void updateSeekBar() {
		if (currentPlaySeekBar != null) {
			if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
				currentPlaySeekBar.setProgress((int) (SEEK_BAR_MAX * RingPlayer
						.getShareRingPlayer().playProgress()));
				currentPlayProgress = currentPlaySeekBar.getProgress();
				mHandler.postDelayed(mUpdateSeekBar, 25);
				// The first positive progress of a stream ends Loading: the state becomes Start
				// and the buffering overlay is hidden.
				if (isOnlinePlay && currentPlayProgress > 0) {
					if (Online_Play_State == ONLINE_PLAY_Loading) {
						Online_Play_State = ONLINE_PLAY_Start;
						if (currentPlayOnlinelayout != null) {
							currentPlayOnlinelayout.setVisibility(View.GONE);
						}
						myHandler.sendEmptyMessage(99);// dismisses the loading dialog
					}
				}
			}
		}
	}

	/**
	 * Network status 0 means no connection, so a hint and the retry panel are shown instead of
	 * loading. Otherwise any previous load thread is interrupted and a new one started.
	 */
	private void startLoadData() {
		int status = RingUtil.checkNetworkStatus(this);
		if (status == 0) {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.txt_network_status_info, Toast.LENGTH_LONG);
			toast.show();
			loadStatus = false;
			empyt_frame.setVisibility(View.VISIBLE);
		} else {
			if (mDownload != null) {
				try {
					mDownload.interrupt();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			empyt_frame.setVisibility(View.GONE);

			mDownload = new Thread(new Runnable() {
				public void run() {
					// Each thread passes its own id, which getData compares with downThreadId
					// before publishing anything, so a thread replaced before it runs is not
					// treated as current.
					getData(Thread.currentThread().getId());
				}
			});
			// The id is recorded before start, so getData's comparisons against downThreadId
			// already see the new thread as current.
			downThreadId = mDownload.getId();
			downThreadState = true;
			mDownload.start();
		}
	}

	Thread mDownload;// download Thread

	/**
	 * Initial adapter over the still empty mList.
	 */
	private void setDataSource() {
		mAdapter = new NewNetworkAdapter(listView);
		listView.setAdapter(mAdapter);
	}

	/**
	 * Runs on the load thread. A cached list with rows is published at once and may be refreshed
	 * in the background. Otherwise the index page is fetched and parsed, and the rows are cached
	 * and published. Results reach the UI only through myHandler messages.
	 */
	private void getData(long id) {
		Log.e("test", "pathUrl = " + pathUrl);
		tmpList.clear();
		try {
			String md5 = MD5Util.getStringMd5(pathUrl);
			RingInfoList infoList = RingClassDataSet.getRingInfoList(md5);
			if (infoList != null && infoList.ringInfoList.size() >= 1) {
				// downStatus marks an index that yielded nothing after rows were already listed;
				// it is treated as the last page.
				if (infoList.downStatus) {
					isLast = true;
					loadStatus = true;
					myHandler.sendEmptyMessage(2);
				} else {
					for (int j = 0; j < infoList.ringInfoList.size(); j++) {
						RingInfo ringInfo = infoList.ringInfoList.get(j);
						// Names that are not plain file names are skipped. Download path and URL
						// are rebuilt from the current getDownPath and getFirstServer rather than
						// taken from the cache.
						if (ringInfo != null && isPlainFileName(ringInfo.strTitle)) {
							ringInfo.strDir = RingtoneApp.getDownPath()
									+ ringInfo.strTitle;
							ringInfo.ringUrl = ServerInfoList.getFirstServer()
									+ baseDownUrl + "/" + ringInfo.strTitle;
							tmpList.add(ringInfo);
						}
					}
					loadStatus = true;
					myHandler.sendEmptyMessage(22);
					// Cached rows are shown first. When the entry reports it needs updating, a
					// background refresh is started with the same key, the index's URL and regex.
					if (infoList.isUpdate()) {
						RingInfoAsyncTask asyncTask = new RingInfoAsyncTask();
						asyncTask.execute(md5, ServerInfoList.getFirstServer() + pathUrl, regex);
					}
				}
			} else {
				myHandler.sendEmptyMessage(TAG_SHOW_NET_DIALOG);

				// A null page leaves matcher and mmList null, so the flow falls to the no-data
				// branch below.
				String htmlString = HtmlRequest.getPage(ServerInfoList
						.getFirstServer()
						+ pathUrl);
				Matcher matcher = null;
				if (htmlString != null) {
					matcher = HtmlRequest.regMatch(htmlString, regex);
				}

				List<Map<String, String>> mmList = null;
				if (htmlString != null)
					mmList = RingUtil.getRingInfos(matcher);// name, file size
															// and duration per
															// ring
				if (id != downThreadId) {
					Log.e("test", "downThreadState = " + downThreadState);
					return;
				}
				if (id == downThreadId && downThreadState == false) {
					Log.e("test", "downThreadState = " + downThreadState);
					return;
				}
				infoList = new RingInfoList(md5);
				if (mmList != null) {
					for (int i = 0; i < mmList.size(); i++) {
						Map<String, String> map = mmList.get(i);
						// Map keys produced by RingUtil.getRingInfos for the three regex groups.
						String ringName = map.get("RingNameMarker");
						if (!isPlainFileName(ringName)) {
							continue;
						}
						RingInfo ringInfo = new RingInfo();
						ringInfo.strTitle = ringName;
						ringInfo.strDir = RingtoneApp.getDownPath()
								+ ringInfo.strTitle;
						ringInfo.ringUrl = ServerInfoList.getFirstServer()
								+ baseDownUrl + "/" + ringInfo.strTitle;
						// A size or duration that does not parse throws NumberFormatException. The
						// outer catch then abandons the whole load and reports the error.
						ringInfo.lFilesize = Long.valueOf(map
								.get("RingFileSizeMarker"));
						ringInfo.iDuration = Integer.valueOf(map
								.get("RingDurationMarker"));
						ringInfo.bNormal = true;
						tmpList.add(ringInfo);
						infoList.ringInfoList.add(ringInfo);
					}
					loadStatus = true;
					// The new list is stamped with its update date and stored under the MD5 key
					// both in memory and persistently, so the next visit takes the cached path.
					infoList.setUpdateDate();
					// add object
					RingClassDataSet.AddObjectData(infoList, md5);
					RingClassDataSet.SaveObjectData(infoList, md5);
					myHandler.sendEmptyMessage(22);
				} else {
					// If nothing is listed yet this is reported as an error and not cached.
					// Otherwise the entry is cached with downStatus true, so later visits treat it
					// as the last page.
					infoList.downStatus = false;
					// is last page not ring data
					if (mList.isEmpty()) {
						loadStatus = false;
						myHandler.sendEmptyMessage(0);
					} else {
						infoList.downStatus = true;
						isLast = true;
						loadStatus = true;
						infoList.setUpdateDate();
						// add object
						RingClassDataSet.AddObjectData(infoList, md5);
						RingClassDataSet.SaveObjectData(infoList, md5);
						myHandler.sendEmptyMessage(2);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			myHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Accepts a name only when it has no directory part. "b.mp3" passes; "a/b.mp3" fails because
	 * File.getName gives "b.mp3". This keeps strDir directly under the download folder and the URL
	 * directly under the category.
	 */
	private static boolean isPlainFileName(String name) {
		if (name == null || name.length() == 0 || ".".equals(name)
				|| "..".equals(name)) {
			return false;
		}
		return name.equals(new File(name).getName());
	}

	/**
	 * Re-registers for player callbacks and resumes seek bar updates. A load starts only when none
	 * has finished, so the first resume after onCreate loads the list.
	 */
	protected void onResume() {
		super.onResume();
		RingPlayer.getShareRingPlayer().setOnStateChangedListener(this);
		mStopUiUpdate = false;

		if (!loadStatus) {
			startLoadData();
		}

	}

	/**
	 * One downloader per ring URL while its download runs; an entry blocks a duplicate download
	 * and is removed on completion or error.
	 */
	private final Map<String, MyDownloader> downloaders = new HashMap<String, MyDownloader>();

	/**
	 * Calls clear() on every downloader, then empties the map so late progress messages are
	 * ignored by downHandler.
	 */
	private void clearDownloadTask() {
		Iterator<Map.Entry<String, MyDownloader>> iter = downloaders.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, MyDownloader> entry = iter.next();
			Log.e("test", "clear MyDownloader = " + entry.getKey());
			MyDownloader down = entry.getValue();
			if (down != null) {
				down.clear();
			}
		}
		downloaders.clear();
	}

	/**
	 * Stops downloads and detaches the adapter. The dialog is dismissed so no window stays
	 * attached to the destroyed activity.
	 */
	public void onDestroy() {
		isRun = false;
		clearDownloadTask();
		listView.setAdapter(null);
		mList.clear();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		playDrawable = null;
		pauseDrawable = null;
		mMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Path of the ring chosen for a contact, read by onActivityResult when the contact pick
	 * returns.
	 */
	private String mRingtonePath = "";

	/**
	 * Touched only by the reset in getCurPlayerDurationFormat and the release in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Rows behind the adapter; replaced only through changeDataSource.
	 */
	private ArrayList<RingInfo> mList = new ArrayList<RingInfo>();

	/**
	 * Non-cancelable alert whose single button closes the activity.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getText(R.string.alert_title_failure))
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setCancelable(false)
				.show();
	}

	/**
	 * Formats seconds as mm:ss, clamping values below 1 to 1 second. 75 gives "01:15", 0 gives
	 * "00:01", 605 gives "10:05"; minutes are not wrapped, so 3725 gives "62:05".
	 */
	private String getCurPlayerDurationFormat(int iDuration) {
		String mm = "";
		String ss = "";
		if (iDuration < 1)
			iDuration = 1;
		try {
			int m = iDuration / 60;
			if (m > 9) {
				mm = m + ":";
			} else {
				mm = "0" + m + ":";
			}
			int s = iDuration % 60;
			if (s > 9) {
				ss = s + "";
			} else {
				ss = "0" + s;
			}
			return mm + ss;
		} catch (IllegalStateException e) {
			mMediaPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Bounds-checked lookup. It returns null for -1 or any stale index, which lets callers pass
	 * currentPlayViewPos without checking it.
	 */
	private Object getElement(int iIndex) {
		if (mList != null && iIndex >= 0 && iIndex < mList.size()) {
			return mList.get(iIndex);
		}

		return null;
	}

	/**
	 * Non-.ogg files open CutEditActivity with ACTION_EDIT and the file path as the data Uri. .ogg
	 * files only get an information dialog. A failure to start the editor is logged.
	 */
	private void startRingdroidEditor(String filename) {
		try {
			if (!filename.endsWith(".ogg")) {
				Intent intent = new Intent(Intent.ACTION_EDIT,
						Uri.parse(filename));
				intent.putExtra("was_get_content_intent",
						RingtoneApp.WasGetContentIntent);
				// Explicit component, so the edit intent goes to the editor in this package and
				// not to another app.
				intent.setClassName("com.quatetia.baby",
						"com.quatetia.baby.CutEditActivity");
				startActivityForResult(intent, RingtoneApp.REQUEST_CODE_EDIT);
			} else {
				Log.e("test", "filename = " + filename + " is ogg");
				new AlertDialog.Builder(this)
						.setTitle(
								getResources().getString(
										R.string.alteout))
						.setMessage(
								getResources().getString(
										R.string.bad_extension_error)
										+ " .ogg ")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(
								getResources().getString(
										R.string.alert_ok_button),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		} catch (Exception e1) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}

	/**
	 * Stops the player. If the playing row is on screen, the row at position is collapsed back to
	 * its time label and the state set to Idle, provided its ring is not already idle.
	 */
	private void stopOnlinePlay(int position){
		RingPlayer.getShareRingPlayer().stopPlayback();
		mVisibleItemCount = listView.getChildCount();
		if((currentPlayViewPos >= mFirstVisibleItem) && (currentPlayViewPos < mFirstVisibleItem+mVisibleItemCount)){
			final int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {
				if(startIndex+i == position){
					final RingInfo otherRing = (RingInfo) getElement(startIndex + i);
					if(otherRing!=null){
						Log.e("test", "otherRing.mState = " + otherRing.mState);
						if(otherRing.mState != 0){
							View vw = listView.getChildAt(i);
							if (vw != null) {
								Online_Play_State = ONLINE_PLAY_Idle;
								View mbtnTitle = vw.findViewById(R.id.btn_title);
								View mmain_frame3 = vw.findViewById(R.id.main_frame3);
								otherRing.mState = 0;
								mbtnTitle.setBackgroundDrawable(pauseDrawable);
								mbtnTitle.setVisibility(View.GONE);
								mmain_frame3.setVisibility(View.GONE);
								mbtnTitle.startAnimation(animation_hide);
								mmain_frame3.startAnimation(animation_hide);
								View mtv_ringtime = vw.findViewById(R.id.tv_ringtime);
								mtv_ringtime.setVisibility(View.VISIBLE);
								mtv_ringtime.startAnimation(animation_display);
								SeekBar mSeekBar = (SeekBar) mmain_frame3.findViewById(R.id.play_seek_bar);
								mSeekBar.setProgress(0);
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
	 * Play/pause toggle for the current row. A playing ring (mState 1) is paused and its seek bar
	 * value kept. Otherwise it resumes from the local file if present, else from its URL.
	 */
	private void playerClick(int position, View btnTitle, View mainFrame3,
			View tv_ringtime, SeekBar seekBar) {
		final RingInfo ring = (RingInfo) getElement(position);
		if (ring == null)
			return;
		if (btnTitle == null)
			return;
		if (mainFrame3 == null)
			return;
		currentBtnTitle = btnTitle;
		currentPlayViewPos = position;
		currentPlaySeekBar = seekBar;

		if (ring.mState == 1) {
			ring.mState = 2;
			RingPlayer.getShareRingPlayer().pausePlayback();
			currentPlayProgress = currentPlaySeekBar.getProgress();
			Online_Play_State = ONLINE_PLAY_Pause;
			Log.e("test", "currentPlayProgress = " + currentPlayProgress);
		} else {
			ring.mState = 1;
			Log.e("test", "Online_Play_State = " + Online_Play_State);
			String ringPath;
			if (new File(ring.strDir).exists())
				ringPath = ring.strDir;
			else
				ringPath = ring.ringUrl;

			// After a finished or stopped stream the ring restarts from 0 through onlinePlay with
			// the buffering overlay. It relies on currentPlayOnlinelayout having been set by
			// mediaPlayerInPosition or getView.
			if (Online_Play_State == ONLINE_PLAY_OnFinish) {
				isOnlinePlay = true;
				Online_Play_State = ONLINE_PLAY_Loading;
				currentPlayOnlinelayout.startAnimation(animation_display);
				currentPlayOnlinelayout.setVisibility(View.VISIBLE);
				RingPlayer.getShareRingPlayer().onlinePlay(ringPath, 0);
			} else {
				isOnlinePlay = false;
				RingPlayer.getShareRingPlayer().setPlayFile(ringPath);
				// Resumes at the saved fraction, e.g. a paused progress of 3000 restarts at 0.3.
				RingPlayer.getShareRingPlayer().startPlayback(
						(float) currentPlayProgress / SEEK_BAR_MAX);
			}
		}
		updateSeekBar();
	}

	/**
	 * Starts playing the tapped row. It records the row and its widgets as current and collapses
	 * other playing rows and expanded footers. It resets the player, plays the local file from 0,
	 * or streams the URL with the buffering overlay until updateSeekBar sees progress.
	 */
	private void mediaPlayerInPosition(int position, View parentView) {
		Log.e("test", "position = " + position);
		final View btnTitle = parentView.findViewById(R.id.btn_title);
		final View main_frame3 = parentView.findViewById(R.id.main_frame3);
		final View tv_ringtime = parentView.findViewById(R.id.tv_ringtime);
		SeekBar play_seek_bar = (SeekBar) parentView
				.findViewById(R.id.play_seek_bar);
		RelativeLayout onlineplay_layout = (RelativeLayout) parentView
				.findViewById(R.id.onlineplay_layout);
		mVisibleItemCount = listView.getChildCount();

		final RingInfo ring = (RingInfo) getElement(position);
		if (ring != null) {

			// Set before hideOtherPlayView, so its on-screen check tests the tapped row, which is
			// visible.
			currentPlayViewPos = position;
			currentPlaySeekBar = play_seek_bar;
			currentBtnTitle = btnTitle;
			currentPlayOnlinelayout = onlineplay_layout;

			hideOtherPlayView(position);
			hideOtherExpandView(position);// hide expand Mode view
			RingPlayer.getShareRingPlayer().clear();
			// Also resets rings scrolled off screen, which hideOtherPlayView cannot reach through
			// child views.
			updateListPlayMode(position);
			ring.mState = 1;
			btnTitle.setBackgroundDrawable(pauseDrawable);
			btnTitle.startAnimation(animation_display);
			main_frame3.startAnimation(animation_display);
			tv_ringtime.setVisibility(View.GONE);
			tv_ringtime.startAnimation(animation_hide);
			btnTitle.setVisibility(View.VISIBLE);
			main_frame3.setVisibility(View.VISIBLE);
			currentPlayProgress = 0;
			if (new File(ring.strDir).exists()) {
				isOnlinePlay = false;
				currentPlayOnlinelayout.setVisibility(View.GONE);
				RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
				RingPlayer.getShareRingPlayer().startPlayback(0);
				updateSeekBar();
			} else {
				isOnlinePlay = true;
				Online_Play_State = ONLINE_PLAY_Loading;
				currentPlayOnlinelayout.startAnimation(animation_display);
				currentPlayOnlinelayout.setVisibility(View.VISIBLE);
				RingPlayer.getShareRingPlayer().onlinePlay(ring.ringUrl, 0);
			}
		}
	}

	/**
	 * For each visible child i (position mFirstVisibleItem + i) other than position whose ring is
	 * not idle, resets the ring to 0, hides its controls and overlay, zeroes its seek bar and
	 * shows the time label again.
	 */
	private void hideOtherPlayView(int position) {
		Log.e("test", "mFirstVisibleItem = " + mFirstVisibleItem
				+ " mVisibleItemCount = " + mVisibleItemCount);

		mVisibleItemCount = listView.getChildCount();
		if ((currentPlayViewPos >= mFirstVisibleItem)
				&& (currentPlayViewPos < mFirstVisibleItem + mVisibleItemCount)) {
			final int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {
				if (startIndex + i != position) {
					final RingInfo otherRing = (RingInfo) getElement(startIndex
							+ i);
					if (otherRing != null) {
						Log.e("test", "otherRing.mState = " + otherRing.mState);
						if (otherRing.mState != 0) {

							View vw = listView.getChildAt(i);
							if (vw != null) {
								Log.e("test", " vw not null");
								View mbtnTitle = vw.findViewById(R.id.btn_title);
								View mmain_frame3 = vw
										.findViewById(R.id.main_frame3);
								otherRing.mState = 0;
								mbtnTitle.setBackgroundDrawable(pauseDrawable);
								mbtnTitle.setVisibility(View.GONE);
								mmain_frame3.setVisibility(View.GONE);
								mbtnTitle.startAnimation(animation_hide);
								mmain_frame3.startAnimation(animation_hide);

								View mtv_ringtime = vw
										.findViewById(R.id.tv_ringtime);
								mtv_ringtime.setVisibility(View.VISIBLE);
								mtv_ringtime.startAnimation(animation_display);
								SeekBar mSeekBar = (SeekBar) mmain_frame3
										.findViewById(R.id.play_seek_bar);
								mSeekBar.setProgress(0);
								RelativeLayout onlineplay_layout = (RelativeLayout) vw
										.findViewById(R.id.onlineplay_layout);
								onlineplay_layout.setVisibility(View.GONE);

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only while the last expanded row is on screen. It collapses every other visible row
	 * whose footer is expanded, flipping bExpandMode and animating the footer closed.
	 */
	private void hideOtherExpandView(int position) {
		mVisibleItemCount = listView.getChildCount();
		if ((currentViewPos >= mFirstVisibleItem)
				&& (currentViewPos < mFirstVisibleItem + mVisibleItemCount)) {
			final int startIndex = mFirstVisibleItem;
			for (int i = 0; i < mVisibleItemCount; i++) {
				if (startIndex + i != position) {
					final RingInfo otherRing = (RingInfo) getElement(startIndex
							+ i);
					if (otherRing != null && otherRing.bExpandMode) {
						View vw = listView.getChildAt(i);
						if (vw != null) {
							View tmpFooter = vw.findViewById(R.id.footer);
							otherRing.bExpandMode = !otherRing.bExpandMode;
							tmpFooter.startAnimation(new ViewExpandAnimation(
									tmpFooter, 500, otherRing.bExpandMode));
						}
					}
				}
			}
		}
	}

	/**
	 * Toggles the tools footer of one downloaded row. Other footers are collapsed on screen and
	 * their flags cleared off screen before this row's flag flips.
	 */
	private void expandView(int position, ViewHolder viewHolder) {
		final RingInfo ring = (RingInfo) getElement(position);
		if (ring == null)
			return;

		View footer = viewHolder.footer;

		hideOtherExpandView(position);
		updateListExpand(position);

		ring.bExpandMode = !ring.bExpandMode;
		footer.startAnimation(new ViewExpandAnimation(footer, 500,
				ring.bExpandMode));

		currentViewPos = position;
	}

	/**
	 * Clears bExpandMode on every ring except excludeIndex.
	 */
	public void updateListExpand(int excludeIndex) {
		for (int i = 0; i < mList.size(); ++i) {
			if (i != excludeIndex) {
				RingInfo ringInfo = mList.get(i);
				ringInfo.bExpandMode = false;
			}
		}
	}

	/**
	 * Sets mState to 0 (idle) on every ring except excludeIndex.
	 */
	public void updateListPlayMode(int excludeIndex) {
		for (int i = 0; i < mList.size(); ++i) {
			if (i != excludeIndex) {
				RingInfo otherRing = mList.get(i);
				otherRing.mState = 0;
			}
		}
	}

	/**
	 * Adapter over the revealed part of mList. It also listens to scrolling, keeping the static
	 * visible-range fields current and revealing the next page at the bottom.
	 */
	class NewNetworkAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		ListView baseListView;
		private ViewHolder holder;

		public NewNetworkAdapter(ListView lstView) {
			baseListView = lstView;
			baseListView.setOnScrollListener(this);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
		}

		/**
		 * With 650 rings, the first stop at the bottom finds 300 shown and pageNum = 650/300 + 1 =
		 * 3, so loadPageNum becomes 2. The next stop reveals the third page (650 shown). After
		 * that 900 > 650 sets isLast.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {// scrolled to the last item
					int currentSize = loadPageNum * Page_Max_Num;

					if (currentSize > mList.size()) {
						isLast = true;
					}

					if (!isLast) {
						if (progressDialog != null
								&& !progressDialog.isShowing()) {
							progressDialog.show();
						}

						int pageNum = 1;
						if (mList != null) {
							pageNum = mList.size() / Page_Max_Num;
							if (mList.size() % Page_Max_Num > 0)
								pageNum++;
						}
						if (loadPageNum < pageNum) {
							loadPageNum++;
							prePosition = view.getFirstVisiblePosition();
						} else {
							isLast = true;
							myHandler.sendEmptyMessage(2);
						}
						// The rows are already in mList; the task only delays, then message 1
						// refreshes the list with the larger getCount.
						PagingAsyncTask task = new PagingAsyncTask();
						Object[] ss = null;
						task.execute(ss);
					}
				}
			}
		}

		/**
		 * Created for every button at each bind, so position matches the row the recycled view
		 * currently shows.
		 */
		class buttonListener implements View.OnClickListener {
			private ViewHolder viewHolder;
			private int position;

			public buttonListener(ViewHolder vh, int pos) {
				viewHolder = vh;
				position = pos;
			}

			public void onClick(View view) {
				// Tags are stored as Integer in getView and parsed back through their string form.
				int tag = Integer.valueOf(view.getTag().toString());
				RingInfo ring;
				Log.e("test", "tag = " + tag);
				switch (tag) {
				case TAG_EXPAND:
					ring = (RingInfo) getElement(position);

					if (ring == null)
						return;
					// A downloaded ring opens its tools footer; otherwise the tap starts its
					// download with this row's progress bar.
					if (new File(ring.strDir).exists()) {
						expandView(position, viewHolder);// show tools view
					} else {
						Log.e("test", "ring.ringUrl = " + ring.ringUrl
								+ " ring.strDir = " + ring.strDir);
						viewHolder.pbOnline.setVisibility(View.VISIBLE);
						viewHolder.pbOnline
								.startAnimation(animation_display);
						startDownload(ring.ringUrl, ring.strDir, position,
								viewHolder.pbOnline);
					}
					break;
				case TAG_PLAY:
					// A tap during buffering cancels the stream instead of toggling play/pause.
					if(Online_Play_State == ONLINE_PLAY_Loading){
						stopOnlinePlay(position);
					}else{
						playerClick(position, viewHolder.btn_title,
								viewHolder.main_frame3, viewHolder.tv_ringtime,
								viewHolder.play_seek_bar);
					}
					break;
				case TAG_CALL:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						// Applies the downloaded file as the phone ringtone and reports the
						// boolean result.
						if (RingtoneSetting.setRingtone(
								MyNetworkActivity.this,
								RingtoneManager.TYPE_RINGTONE, ring.strDir)) {
							Toast.makeText(MyNetworkActivity.this,
									getString(R.string.call_set_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyNetworkActivity.this,
									getString(R.string.call_set_error),
									Toast.LENGTH_LONG).show();
						}
					}

					break;
				case TAG_SMS:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						if (RingtoneSetting
								.setRingtone(MyNetworkActivity.this,
										RingtoneManager.TYPE_NOTIFICATION,
										ring.strDir)) {
							Toast.makeText(
									MyNetworkActivity.this,
									getString(R.string.notification_set_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									MyNetworkActivity.this,
									getString(R.string.notification_set_error),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case TAG_CONTACT:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						// The path is kept in mRingtonePath because it is applied only when
						// REQUEST_CONTACT returns in onActivityResult.
						mRingtonePath = ring.strDir;
						RingtoneSetting.setRingtone(MyNetworkActivity.this,
								RingtoneSetting.TYPE_CONTACT, mRingtonePath);
					}
					break;
				case TAG_ALARM:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(MyNetworkActivity.this,
								RingtoneManager.TYPE_ALARM, ring.strDir)) {
							Toast.makeText(MyNetworkActivity.this,
									getString(R.string.alarm_set_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyNetworkActivity.this,
									getString(R.string.alarm_set_error),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				// The editor opens only for a ring already downloaded.
				case TAG_CUT:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						if (new File(ring.strDir).exists()) {
							startRingdroidEditor(ring.strDir);
						}
					}
					break;
				}
			}
		}

		/**
		 * Returns the smaller of loadPageNum * Page_Max_Num and mList's size: 120 rings on page 1
		 * give 120, and 450 give 300.
		 */
		public int getCount() {
			if (mList == null) {
				return 0;
			}
			int currentSize = loadPageNum * Page_Max_Num;

			if (currentSize > mList.size()) {
				currentSize = mList.size();
			}
			Log.e("test", "currentSize = " + currentSize + "  mList.size() = "
					+ mList.size());
			return currentSize;
		}

		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through ViewHolder and rebinds every field each time, since a
		 * recycled view may show a different ring. For the current row it restores the controls
		 * and re-points the current* fields at this view's widgets so later updates reach what is
		 * on screen.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final RingInfo ring;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyNetworkActivity.this)
						.inflate(R.layout.new_network_rm_list_item, null);
				holder.img_title = (ImageView) convertView
						.findViewById(R.id.img_title);
				holder.btn_title = (Button) convertView
						.findViewById(R.id.btn_title);
				holder.btn_tool = (Button) convertView
						.findViewById(R.id.btn_tool);
				holder.tv_ringname = (TextView) convertView
						.findViewById(R.id.tv_ringname);
				holder.tv_ringtime = (TextView) convertView
						.findViewById(R.id.tv_ringtime);
				holder.tv_totaltime = (TextView) convertView
						.findViewById(R.id.tv_totaltime);
				holder.play_seek_bar = (SeekBar) convertView
						.findViewById(R.id.play_seek_bar);
				holder.btnCall = (ImageView) convertView
						.findViewById(R.id.btnCall);
				holder.btnSms = (ImageView) convertView
						.findViewById(R.id.btnSms);
				holder.btnContact = (ImageView) convertView
						.findViewById(R.id.btnContact);
				holder.btnAlarm = (ImageView) convertView
						.findViewById(R.id.btnAlarm);
				holder.btnCut = (ImageView) convertView
						.findViewById(R.id.btnCut);
				holder.main_frame3 = (LinearLayout) convertView
						.findViewById(R.id.main_frame3);
				holder.footer = (RelativeLayout) convertView
						.findViewById(R.id.footer);
				holder.pbOnline = (ProgressBar) convertView
						.findViewById(R.id.pbOnline);

				holder.onlineplay_layout = (RelativeLayout) convertView
						.findViewById(R.id.onlineplay_layout);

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

			ring = (RingInfo) getElement(position);
			if (ring != null) {
				holder.btn_title.setOnClickListener(new buttonListener(holder,
						position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnCall.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnSms.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnContact.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnAlarm.setOnClickListener(new buttonListener(holder,
						position));
				holder.btnCut.setOnClickListener(new buttonListener(holder,
						position));

				// "Baby_Song.mp3" is shown as "Baby Song".
				holder.tv_ringname.setText(ring.strTitle.replace(".mp3", "")
						.replace("_", " "));
				String strInfo = getCurPlayerDurationFormat(ring.iDuration);
				// Time label such as "01:15  320KB", printing lFilesize as stored followed by
				// "KB".
				holder.tv_ringtime.setText(strInfo + "  " + ring.lFilesize
						+ "KB");
				holder.tv_totaltime.setText(strInfo);
				// Download icon by default, swapped for the set icon when the file already exists
				// locally.
				holder.btn_tool
						.setBackgroundResource(R.drawable.xml_btn_download);
				holder.pbOnline.setVisibility(View.GONE);

				if (new File(ring.strDir).exists()) {
					Log.e("test", "is exists ring.strDir = " + ring.strDir);
					holder.btn_tool
							.setBackgroundResource(R.drawable.xml_btn_set);
				}

				holder.play_seek_bar
						.setOnSeekBarChangeListener(mSeekBarChangeListener);
				holder.onlineplay_layout.setVisibility(View.GONE);

				if (currentPlayViewPos == position) {
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);
					if (ring.mState == 1) {
						holder.btn_title.setBackgroundDrawable(pauseDrawable);
					} else {
						holder.btn_title.setBackgroundDrawable(playDrawable);
					}
					Log.e("test", "currentPlayProgress = " + currentPlayProgress);
					holder.play_seek_bar.setProgress(currentPlayProgress);
					currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					currentPlayOnlinelayout = holder.onlineplay_layout;
					// When nothing is playing, the player is pointed at the local path, so a later
					// resume uses this row's file.
					if (RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE) {
						RingPlayer.getShareRingPlayer()
								.setPlayFile(ring.strDir);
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

				// Collapsed rows hide the footer directly; expanded rows replay the expand
				// animation after rebinding.
				if (!ring.bExpandMode) {
					holder.footer.setVisibility(View.GONE);
				} else {
					holder.footer.startAnimation(new ViewExpandAnimation(
							holder.footer, 500, ring.bExpandMode));
				}

			}

			return convertView;
		}
	}

	/**
	 * Downloads with three threads. Nothing happens when the URL already has a downloader, so
	 * repeated taps do not start a second download. Progress and errors arrive in downHandler
	 * tagged with pos.
	 */
	private void startDownload(String downUrl, String savePath, int pos,
			ProgressBar pb) {
		int threadcount = 3;

		MyDownloader downloader = downloaders.get(downUrl);
		if (downloader == null) {
			pb.setProgress(0);
			downloader = new MyDownloader(downUrl, savePath, threadcount,
					downHandler, pos, DOWNLOAD_UPDATE, DOWNLOAD_UPDATE_ERROR);
			downloaders.put(downUrl, downloader);
			downloader.start();
		}
	}

	/**
	 * Widgets of one list row, kept as the row view's tag; pos is updated on every bind.
	 */
	public final class ViewHolder {
		public ImageView img_title;
		public Button btn_title;
		public Button btn_tool;
		public TextView tv_ringname;
		public TextView tv_ringtime;
		public TextView tv_totaltime;
		public LinearLayout main_frame3;
		public RelativeLayout footer;
		public ProgressBar pbOnline;
		public SeekBar play_seek_bar;
		public ImageView btnCall;
		public ImageView btnSms;
		public ImageView btnContact;
		public ImageView btnAlarm;
		public ImageView btnCut;
		public int pos;
		public RelativeLayout onlineplay_layout;
	}

	/**
	 * Sorts files newest first. Comparing the sign of the long difference avoids casting it to
	 * int, which could overflow; if f2 is newer the result is 1 and f1 sorts after it.
	 */
	class sortByTime implements Comparator<File> {
		public int compare(File f1, File f2) {
			long ldiff = f2.lastModified() - f1.lastModified();
			return ldiff > 0 ? 1 : ldiff == 0 ? 0 : -1;
		}
	}

	/**
	 * Waits one second off the main thread; onPostExecute runs on the main thread and posts
	 * message 1 to show the newly revealed page.
	 */
	private class PagingAsyncTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			myHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RingtoneSetting.REQUEST_CONTACT && data != null) {
			Uri uri = data.getData();
			try {
				// user has picked a contact
				Uri ringUri = RingtoneSetting
						.insertDatabase(this, RingtoneSetting.TYPE_CONTACT, mRingtonePath);
				RingtoneSetting.handleRingtonePicked(
						MyNetworkActivity.this,
						ringUri,
						Long.parseLong(uri
								.toString()
								.substring(
										uri.toString().lastIndexOf("/") + 1,
										uri.toString().length())));
				Toast.makeText(this, getString(R.string.custom_set_success),
						Toast.LENGTH_LONG).show();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
