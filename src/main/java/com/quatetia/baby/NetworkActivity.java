/*
 * Shows a list of ring categories read from an index file on the first server, and opens a detail
 * screen when an entry is tapped. onResume starts a worker thread that runs getData. getData uses
 * the cached list stored under the MD5 of the index URL. Without a cache, it fetches the page,
 * matches it with the regex, and caches the result. The worker fills mList and posts codes to
 * myHandler, which updates the dialog, the empty view and the adapter on the main thread. The
 * static thread id and state let a newer load, or a cancel, mark an older worker as stale so its
 * network results are dropped.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quatetia.baby.asynctask.RingInfoAsyncTask;
import com.quatetia.baby.asynctask.ServerInfoAsyncTask;
import com.quatetia.baby.util.HtmlRequest;
import com.quatetia.baby.util.MD5Util;
import com.quatetia.baby.util.RingClass;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingClassList;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.ServerInfoList;
import com.quatetia.baby.util.UrlImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class NetworkActivity extends Activity {
	private Button btnGo;
	/**
	 * Set to true once mList has been filled; onResume loads again only while it is false.
	 */
	protected boolean loadStatus = false;

	NetworkStateReceiver mNetworkStateReceiver;

	private RingClassAdapter mAdapter;

	/**
	 * Static, so it is shared by every instance. It holds the id of the latest worker, and
	 * cancelLoading resets it to -1.
	 */
	private static long downThreadId = -1;
	/**
	 * getData publishes fetched results only while this is true and its own id still equals
	 * downThreadId.
	 */
	private static boolean downThreadState = true;

	Button btn_try;

	RelativeLayout empyt_frame;

	/**
	 * Group 1 captures the text inside the name tags and group 2 the FileSum text. The same
	 * pattern goes to RingInfoAsyncTask for background refreshes.
	 */
	private final String regex = "<name>(.*?)</name>.*<FileSum>(.*?)</FileSum>";

	/**
	 * Message codes for myHandler, next to the plain codes 0, 1 and 2; TAG_DISM_DIALOG gets only
	 * the common dismiss step.
	 */
	private final int TAG_SHOW_DIALOG = 1212;
	private final int TAG_DISM_DIALOG = 1213;
	private Dialog progressDialog = null;
	/**
	 * Base server URL, set in onCreate; getData appends the index file name to it.
	 */
	private String pathUrl = null;

	private ListView lstView = null;
	/**
	 * Written by the worker thread and read by the adapter and the click listener on the main
	 * thread; null until the first load adds rows.
	 */
	private List<ContentValues> mList = null;
	Button btnCancel;

	@Override
	public void onBackPressed() {
		// Back opens ExitActivity and finishes this screen instead of plain back navigation.
		exit();
	}

	// 退出程序
	private void exit() {
		Intent intent = new Intent();
		intent.setClass(this, ExitActivity.class);
		startActivity(intent);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_net_category);
		// Must be set before onResume starts a load, because getData builds its URL from it.
		pathUrl = ServerInfoList.getFirstServer();
		initView();
		setListener();
		mNetworkStateReceiver = new NetworkStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mNetworkStateReceiver, filter);
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);
		lstView = (ListView) findViewById(R.id.lvNetRingList);
		btnGo = (Button) findViewById(R.id.goButton);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RingtoneApp.runVibrator();
				Intent intent = new Intent(NetworkActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		btn_try = (Button) findViewById(R.id.btn_try);
		btn_try.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadData();
			}
		});
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.new_process_dialog, null);
		// The dialog is built once; its cancel button and a cancel of the dialog itself both run
		// cancelLoading.
		progressDialog = RingtoneApp.createLoadingDialog(this, view,
				getResources().getString(R.string.netwaiting));
		btnCancel = (Button) view.findViewById(R.id.dialog_negative_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLoading();
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelLoading();
			}
		});

		this.adView = new AdView(this);
		this.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		this.adView.setAdSize(AdSize.BANNER);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		this.adView.loadAd(adRequest);
	}

	private void cancelLoading() {
		// Marks the current worker as stale, so a worker that is still running fails the id check
		// in getData and its network result is not stored or shown. The interrupt is only a
		// request to the thread.
		downThreadState = false;
		downThreadId = -1;
		if (mDownload != null) {
			try {
				mDownload.interrupt();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected AdView adView;

	@Override
	protected void onResume() {
		super.onResume();
		// Also retries on every return to this screen while no list has been loaded, for example
		// after a failed request.
		if (!loadStatus) {
			startLoadData();
		}
	}

	private void startLoadData() {

		int status = RingUtil.checkNetworkStatus(NetworkActivity.this);
		// A status of 0 is handled as no connection: a hint is shown and the empty view offers the
		// retry button.
		if (status == 0) {
			Toast.makeText(getApplicationContext(),
					R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
			loadStatus = false;
			empyt_frame.setVisibility(View.VISIBLE);
		} else {
			// Any earlier worker is interrupted before it is replaced.
			if (mDownload != null) {
				try {
					mDownload.interrupt();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			empyt_frame.setVisibility(View.GONE);
			mDownload = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each thread passes its own id, so a thread replaced before it runs is not
					// treated as current.
					getData(Thread.currentThread().getId());
				}
			});
			// Recorded before start, so the new thread already counts as current when it reaches
			// the stale check.
			downThreadId = mDownload.getId();
			downThreadState = true;
			mDownload.start();
		}
	}

	Thread mDownload;

	private void setDataSource() {
		// The adapter is rebuilt each time code 1 arrives and reads mList directly, so it shows
		// whatever rows the worker added.
		mAdapter = new RingClassAdapter(this, lstView);
		lstView.setAdapter(mAdapter);
	}

	private void setListener() {
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				if (mList != null) {
					// The position indexes mList directly, because the adapter's getItem returns
					// null.
					String className = mList.get(position).getAsString(
							"RingClassBaseNameMarker");
					Intent intent = new Intent(NetworkActivity.this,
							MyNetworkActivity.class);
					intent.putExtra("RingClassBaseNameMarker", className);
					startActivity(intent);

				}

			}
		});

	}

	private void getData(long id) {
		String downUrl = pathUrl + "index1.xml";
		try {
			String md5 = MD5Util.getStringMd5(downUrl);

			RingClassList infoList = RingClassDataSet.getRingClassList(md5);
			// Cached entries are appended to mList, which is created on first use; null entries
			// are skipped.
			if (infoList != null && infoList.ringInfoList.size() >= 1) {
				if (null == mList)
					mList = new ArrayList<ContentValues>();
				for (int j = 0; j < infoList.ringInfoList.size(); j++) {
					RingClass ringClass = infoList.ringInfoList.get(j);
					if (ringClass == null) {
						continue;
					}
					ContentValues cv = new ContentValues();
					cv.put("RingClassBaseUrlMarker",
							ringClass.ringClassUrl);
					cv.put("RingClassBaseNameMarker",
							ringClass.ringClassName);
					cv.put("RingClassNumberMarker", ringClass.ringNumber);
					// The icon file name is the trimmed category name plus ".png", e.g. " Rain "
					// becomes "Rain.png".
					cv.put("RingClassBaseIconUrlMarker",
							ringClass.ringClassName.trim() + ".png");
					mList.add(cv);
				}
				loadStatus = true;
				myHandler.sendEmptyMessage(1);
				// When the cached copy is flagged for update, RingInfoAsyncTask refreshes it in
				// the background with the same key, index URL and regex; the list on screen stays
				// as loaded from the cache.
				if (infoList.isUpdate()) {
					RingInfoAsyncTask ringInfoTask = new RingInfoAsyncTask();
					ringInfoTask.execute(md5, downUrl, regex);
				}
			} else {
				// With no usable cache, the dialog is shown before the blocking page fetch.
				myHandler.sendEmptyMessage(TAG_SHOW_DIALOG);
				// Parsing happens only when a page came back and matched; otherwise mmList stays
				// null.
				String html_str = HtmlRequest.getPage(downUrl);
				Matcher matcher = null;
				if (html_str != null) {
					matcher = HtmlRequest.regMatch(html_str, regex);
				}

				List<Map<String, String>> mmList = null;
				if (matcher != null) {
					try {
						mmList = RingUtil.getRingPageInfos(matcher);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A worker replaced by a newer start, or cancelled (which sets the id to -1), only
				// logs and leaves mList and the cache untouched.
				if (id != downThreadId) {
					Log.e("test", "downThreadState = " + downThreadState);
				} else if (id == downThreadId && !downThreadState) {
					Log.e("test", "downThreadState = " + downThreadState);
				} else {
					infoList = new RingClassList(md5);

					// When nothing could be parsed and no rows were ever loaded, code 0 reports an
					// error. If mList already exists, an empty list is stamped, cached under the
					// key and code 2 is posted.
					if (mmList == null) {
						infoList.downStatus = false;
						if (null == mList) {
							loadStatus = false;
							myHandler.sendEmptyMessage(0);
						} else {
							infoList.downStatus = true;
							loadStatus = true;
							infoList.setUpdateDate();
							RingClassDataSet.AddObjectData(infoList, md5);
							RingClassDataSet.SaveObjectData(infoList, md5);
							myHandler.sendEmptyMessage(2);
						}
					} else {
						if (null == mList)
							mList = new ArrayList<ContentValues>();
						Log.e("test", "mmList size = " + mmList.size());
						// Each match becomes a RingClass kept for the cache and a ContentValues
						// row for display, with the same keys as the cache path.
						for (int i = 0; i < mmList.size(); i++) {
							Map<String, String> map = mmList.get(i);
							RingClass ringClass = new RingClass();
							infoList.ringInfoList.add(ringClass);
							ringClass.ringClassUrl = map
									.get("RingClassBaseUrlMarker");
							ringClass.ringClassName = map
									.get("RingClassBaseNameMarker");
							ringClass.ringNumber = map
									.get("RingClassNumberMarker");

							ContentValues cv = new ContentValues();
							cv.put("RingClassBaseUrlMarker",
									ringClass.ringClassUrl);
							cv.put("RingClassBaseNameMarker",
									ringClass.ringClassName);
							cv.put("RingClassNumberMarker",
									ringClass.ringNumber);
							cv.put("RingClassBaseIconUrlMarker",
									ringClass.ringClassName.trim() + ".png");
							mList.add(cv);
						}
						loadStatus = true;

						// Once stamped, stored in memory and saved under the key, a later load
						// takes the cache path.
						infoList.setUpdateDate();
						RingClassDataSet.AddObjectData(infoList, md5);
						RingClassDataSet.SaveObjectData(infoList, md5);

						myHandler.sendEmptyMessage(1);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception on either path, including the cache path, reports a request error
			// through code 0.
			myHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Every message first dismisses the progress dialog and hides the empty view, except
	 * TAG_SHOW_DIALOG which shows the dialog; 0 shows an error, 1 rebuilds the adapter, 2 reports
	 * the last page or shows the empty view.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means every result code also ends the loading dialog.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			empyt_frame.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				Toast.makeText(NetworkActivity.this,
						getString(R.string.netrequesterror), Toast.LENGTH_LONG)
						.show();
				empyt_frame.setVisibility(View.VISIBLE);
				break;
			case 1:
				setDataSource();
				break;
			case 2:
				// Code 2 is posted only after mList is known to exist, so this read does not see
				// null.
				if (mList.size() > 0) {
					Toast.makeText(NetworkActivity.this,
							getString(R.string.lastpage), Toast.LENGTH_SHORT)
							.show();
				} else {
					empyt_frame.setVisibility(View.VISIBLE);
				}
				break;
			case TAG_SHOW_DIALOG:
				if (null != progressDialog && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				break;
			case TAG_DISM_DIALOG:
				break;
			default:
				break;
			}
			// Passes the message to the base Handler after the codes above have been handled.
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mNetworkStateReceiver);
		super.onDestroy();
	}

	/**
	 * Row adapter over the activity's mList. getItem and getItemId return placeholders, so callers
	 * must index mList themselves.
	 */
	public class RingClassAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		ListView baseListView;

		public RingClassAdapter(Context context, ListView lstView) {
			mInflater = LayoutInflater.from(context);
			baseListView = lstView;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reuses the ViewHolder stored in the row's tag when the list recycles a view; a new
			// row is inflated only when none is given.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.new_net_category_item, null);
				holder.img = (UrlImageView) convertView
						.findViewById(R.id.iv_ringclass);
				holder.txtRingName = (TextView) convertView
						.findViewById(R.id.txt_ringname);
				holder.txtRingNum = (Button) convertView
						.findViewById(R.id.txt_ringnumber);
				// The number is shown on a disabled button, so it works as a label and does not
				// take clicks.
				holder.txtRingNum.setEnabled(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtRingName.setText(mList.get(position).getAsString(
					"RingClassBaseNameMarker").replace("_", " "));
			holder.txtRingNum.setText(mList.get(position).getAsString(
					"RingClassNumberMarker"));
			String image_url = mList.get(position).getAsString(
					"RingClassBaseIconUrlMarker");

			// The remote icon URL uses the current first server. The local copy goes under
			// saveDirPath with the same file name, and ring_class_def is passed as the default
			// image.
			String url = ServerInfoList.getFirstServer() + image_url;
			MD5Util.getStringMd5(url);

			String smallImgPath = RingClassDataSet.saveDirPath + "/" + image_url;
			holder.img.setTag(smallImgPath);
			holder.img.setUrl(url, smallImgPath, R.drawable.ring_class_def,
					true);
			return convertView;
		}

	}

	/**
	 * Holds one row's views so getView does not look them up again on reuse.
	 */
	public final class ViewHolder {
		public UrlImageView img;
		public TextView txtRingName;
		public Button txtRingNum;
	}

	/**
	 * On each connectivity broadcast, either tells the user there is no network or starts
	 * ServerInfoAsyncTask with a null parameter array; it does not reload the category list
	 * itself.
	 */
	public class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = RingUtil.checkNetworkStatus(NetworkActivity.this);
			if (status == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.txt_network_status_info, Toast.LENGTH_LONG)
						.show();
			} else {
				ServerInfoAsyncTask serverInfoTask = new ServerInfoAsyncTask();
				String[] param = null;
				serverInfoTask.execute(param);
			}
		}

	}

}
