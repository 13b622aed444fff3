/*
 * Shows audio clips in three tabs, one list at a time: the favorites tab (downloaded files plus
 * the saved "ring_fav" list), recordings, and cut clips. Each row can play through the shared
 * RingPlayer, open a footer of actions, set the clip as ringtone, notification, alarm or contact
 * ringtone, open it in the editor, or delete it. Each tab handler builds a list of RingInfo with
 * getLocalData, and changeDataSource then stops playback, resets the play cursor, refills mList in
 * place and binds a fresh MyAdapter. The adapter, the row views and the delete dialog share mList
 * and the inherited cursor fields (currentPlayViewPos, currentViewPos, mFirstVisibleItem,
 * mVisibleItemCount), which tie list positions to on-screen children.
 */
package com.quatetia.baby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quatetia.baby.util.OtherUtil;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingInfoList;
import com.quatetia.baby.util.RingtoneSetting;
import com.quatetia.baby.util.ViewExpandAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-row playback state for the base class's hooks is kept on the RingInfo objects in mList, not
 * on the views.
 */
public class MyFavActivity extends Base_Activity {

	protected AdView adView;

	private ListView listView = null;
	MyAdapter mAdapter;
	/**
	 * Created once in onCreate and only cleared and refilled after that, so the adapter and dialog
	 * callbacks always read the current contents.
	 */
	public List<RingInfo> mList;

	/**
	 * Set by a tab handler before changeDataSource, so every row the new adapter binds shows that
	 * tab's icon.
	 */
	int currentImgId;
	Button btn_fav, btn_record, btn_cut, btn_system;

	/**
	 * Holds the clip chosen in the contact action until onActivityResult receives the picked
	 * contact.
	 */
	private String mRingtonePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_fav_list);
		mList = new ArrayList<RingInfo>();

		initView();

		// No adapter is attached yet, so this is normally 0. onScroll and the hideOther methods
		// refresh it later.
		mVisibleItemCount = listView.getChildCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The favorites tab is reloaded on every resume, so returning from another screen stops
		// playback and shows favorites again.
		onClickFav(null);
	}

	private void initView() {
		empyt_frame = (RelativeLayout) findViewById(R.id.empyt_frame);
		empyt_frame.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.lv_list);

		btn_fav = (Button) findViewById(R.id.btn_fav);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_cut = (Button) findViewById(R.id.btn_cut);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					// A tap on a row only starts that row. Tapping the row that is already playing
					// does nothing here; pause and resume go through btn_title (TAG_PLAY).
					if (currentPlayViewPos != position) {
						View btnTitle = view.findViewById(R.id.btn_title);
						View main_frame3 = view.findViewById(R.id.main_frame3);
						View tv_ringtime = view.findViewById(R.id.tv_ringtime);
						SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.play_seek_bar);
						mediaPlayerInPosition(position, btnTitle, main_frame3, tv_ringtime, mSeekBar);
					}
				}
			}
		});

		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Case-insensitive suffix test: "Song.Mp3" becomes "SONG.MP3" and passes, while "clip.wav" is
	 * rejected.
	 */
	private boolean validFile(String strFName) {
		return strFName.toUpperCase().endsWith(".MP3") || strFName.toUpperCase().endsWith(".AMR") || strFName.toUpperCase().endsWith(".3GPP");
	}

	/**
	 * Returns an empty list when the folder does not exist or listFiles returns null. Subfolders
	 * and unsupported files are skipped, and duration is left unset for getView to fill in.
	 */
	protected List<RingInfo> getLocalData(String localPath) {

		List<RingInfo> list = new ArrayList<RingInfo>();

		RingInfo ringInfo = null;
		File file = new File(localPath);
		if (file.exists()) {
			File[] subFiles = file.listFiles();
			if (subFiles == null) {
				return list;
			}
			// sort files by time
			Arrays.sort(subFiles, new sortByTime());

			for (int iIndex = 0; iIndex < subFiles.length; iIndex++) {
				File curFile = subFiles[iIndex];
				String strFName = curFile.getName();
				String strFPath = curFile.getAbsolutePath();
				if (curFile.isFile() && validFile(strFName)) {
					try {
						ringInfo = new RingInfo();
						ringInfo.strTitle = curFile.getName();
						ringInfo.strDir = strFPath;
						ringInfo.lFilesize = curFile.length();
						ringInfo.bNormal = true;

						list.add(ringInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return list;
	}

	/**
	 * With currentPlayViewPos at -1 no row counts as playing, so getView collapses every player
	 * frame and the state hooks below return their defaults.
	 */
	private void initParam() {
		mFirstVisibleItem = 0;
		currentPlayViewPos = -1;
		currentPlayProgress = 0;
		currentBtnTitle = null;
		currentPlaySeekBar = null;
	}

	/**
	 * A null list is ignored and leaves the current display as it is. mStopUiUpdate stays true
	 * while the player is stopped and the adapter is rebuilt, and is cleared only after the new
	 * adapter is attached.
	 */
	private void changeDataSource(List<RingInfo> list) {
		if (list != null) {
			mStopUiUpdate = true;
			RingPlayer.getShareRingPlayer().stopPlayback();
			initParam();

			if (mAdapter != null) {
				// The old adapter is detached before mList is cleared, so the ListView is not left
				// bound to data that has just been emptied.
				listView.setAdapter(null);
				mAdapter = null;
			}

			mList.clear();
			mList.addAll(list);

			// The new adapter registers itself as the scroll listener in its constructor.
			mAdapter = new MyAdapter(listView);
			listView.setAdapter(mAdapter);
			mVisibleItemCount = listView.getChildCount();

			mStopUiUpdate = false;

			changeViewState();
		}
	}

	@Override
	public void setObjectState(int position, int state) {
		// The position argument is ignored and the playing row is used. With nothing playing,
		// getElement(-1) gives null and the call changes nothing.
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		if (ring != null) {
			ring.mState = state;
		}
	}

	@Override
	public int getObjectState(int position) {
		// Returns -1 when no row is playing.
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		return (ring != null) ? ring.mState : -1;
	}

	@Override
	public String getObjectSavePath(int position) {
		RingInfo ring = (RingInfo) getElement(currentPlayViewPos);
		return (ring != null) ? ring.strDir : null;
	}

	/**
	 * Every stored favorite gets clearState before being merged into the display list, so state
	 * carried on those objects is reset first.
	 */
	public void clearRingInfoState(RingInfoList infoList) {
		for (int i = 0; i < infoList.ringInfoList.size(); i++) {
			infoList.ringInfoList.get(i).clearState();
		}
	}

	public void onClickFav(View v) {
		currentImgId = R.drawable.icon_collection;
		// Files on disk come first, in the order getLocalData sorted them, followed by the stored
		// favorites in their saved order. If no stored list exists, only the files are shown.
		List<RingInfo> list = getLocalData(RingtoneApp.getDownPath());
		RingInfoList infoList = RingClassDataSet.getRingInfoList("ring_fav");
		if (infoList != null) {
			clearRingInfoState(infoList);
			list.addAll(infoList.ringInfoList);
		}

		changeDataSource(list);

		btn_fav.setBackgroundResource(R.drawable.tab_left_over);
		btn_record.setBackgroundResource(R.drawable.tab_middle_nom);
		btn_cut.setBackgroundResource(R.drawable.tab_middle_nom);
	}

	/**
	 * The record tab shows only files from the record folder, with no stored entries merged in.
	 */
	public void onClickRecord(View v) {
		currentImgId = R.drawable.icon_record;
		changeDataSource(getLocalData(RingtoneApp.getRecordPath()));

		btn_fav.setBackgroundResource(R.drawable.tab_left_nom);
		btn_record.setBackgroundResource(R.drawable.tab_middle_over);
		btn_cut.setBackgroundResource(R.drawable.tab_middle_nom);
	}

	public void onClickCut(View v) {
		currentImgId = R.drawable.icon_cut;
		changeDataSource(getLocalData(RingtoneApp.getCutPath()));

		btn_fav.setBackgroundResource(R.drawable.tab_left_nom);
		btn_record.setBackgroundResource(R.drawable.tab_middle_nom);
		btn_cut.setBackgroundResource(R.drawable.tab_middle_over);
	}

	public void onClickSystem(View v) {
		RingtoneApp.runVibrator();
		Intent intent = new Intent(this, SystemLibraryActivity.class);
		startActivity(intent);
	}

	/**
	 * Bounds-checked lookup. An index of -1, or one left stale after a deletion, gives null, and
	 * every caller tests for that.
	 */
	private Object getElement(int iIndex) {
		return (mList != null && iIndex >= 0 && iIndex < mList.size()) ? mList.get(iIndex) : null;
	}

	@Override
	public int getDataSourceSize() {
		return mList.size();
	}

	/**
	 * Caches the child views of one inflated row and is stored as that row's tag.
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
		public ImageView btnCollect;
		public ImageView btnCut;

		public LinearLayout main_frame3;
		public RelativeLayout footer;
	}

	/**
	 * Also the scroll listener, which records the first visible index and visible count. The
	 * hideOther methods use these to map list positions to child views.
	 */
	class MyAdapter extends BaseAdapter implements OnScrollListener {
		private ListView baseListView = null;
		/**
		 * Overwritten on every getView call. Each buttonListener keeps the holder it was given
		 * when its row was bound.
		 */
		private ViewHolder holder;

		public MyAdapter(ListView lstView) {
			baseListView = lstView;
			baseListView.setOnScrollListener(this);
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflation and tagging happen only for a new row. Each TAG_ value lets
			// buttonListener.onClick tell which button was pressed.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyFavActivity.this).inflate(R.layout.new_rm_list_item, null);

				holder.img_title = (ImageView) convertView.findViewById(R.id.img_title);

				holder.btn_title = (Button) convertView.findViewById(R.id.btn_title);
				holder.btn_tool = (Button) convertView.findViewById(R.id.btn_tool);

				holder.tv_ringname = (TextView) convertView.findViewById(R.id.tv_ringname);
				holder.tv_ringtime = (TextView) convertView.findViewById(R.id.tv_ringtime);

				holder.tv_totaltime = (TextView) convertView.findViewById(R.id.tv_totaltime);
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

				// set view tag [nominal ID]
				holder.btn_tool.setTag(TAG_EXPAND);
				holder.btn_title.setTag(TAG_PLAY);
				holder.btnCall.setTag(TAG_CALL);
				holder.btnSms.setTag(TAG_SMS);
				holder.btnContact.setTag(TAG_CONTACT);
				holder.btnAlarm.setTag(TAG_ALARM);
				holder.btnCollect.setTag(TAG_COLLECT);
				holder.btnCut.setTag(TAG_CUT);

				holder.play_seek_bar.setMax(SEEK_BAR_MAX);

				// In this screen the collect button acts as delete (TAG_COLLECT calls deleteItem).
				holder.btnCollect.setImageResource(R.drawable.xml_sm_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.img_title.setBackgroundResource(currentImgId);

			RingInfo ring = (RingInfo) getElement(position);
			if (ring != null) {
				// The listeners are rebuilt on every bind because a recycled row can now show a
				// different position.
				holder.btn_title.setOnClickListener(new buttonListener(holder, position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder, position));

				holder.btnCall.setOnClickListener(new buttonListener(holder, position));
				holder.btnSms.setOnClickListener(new buttonListener(holder, position));
				holder.btnContact.setOnClickListener(new buttonListener(holder, position));
				holder.btnAlarm.setOnClickListener(new buttonListener(holder, position));
				holder.btnCollect.setOnClickListener(new buttonListener(holder, position));
				holder.btnCut.setOnClickListener(new buttonListener(holder, position));

				// Only a lowercase ".mp3" is removed and underscores become spaces, so
				// "baby_laugh.mp3" shows as "baby laugh" while "a.AMR" keeps its suffix.
				holder.tv_ringname.setText(ring.strTitle.replace(".mp3", "").replace("_", " "));
				// The duration is measured once and cached on the RingInfo. A value below 1 means
				// it has not been measured yet.
				if (ring.iDuration < 1)
					ring.iDuration = getCurPlayerDuration(ring.strDir);
				String strInfo = getCurPlayerDurationFormat(ring.iDuration);
				holder.tv_ringtime.setText(strInfo + "  " + OtherUtil.FormatFileSize(ring.lFilesize));
				holder.tv_totaltime.setText(strInfo);
				holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				// When this row is the playing one, its recycled seek bar and title button become
				// the current ones, so progress updates reach the view now showing it. If the
				// player is not playing, the file is only loaded so that the play button can start
				// it.
				if (currentPlayViewPos == position) {
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);

					if (ring.mState == 1) {
						holder.btn_title.setBackgroundResource(R.drawable.btn_pause);
					} else {
						holder.btn_title.setBackgroundResource(R.drawable.btn_play);
					}

					holder.play_seek_bar.setProgress(currentPlayProgress);

					currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					if (RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE) {
						RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
					}
				} else {
					holder.play_seek_bar.setProgress(0);
					holder.main_frame3.setVisibility(View.GONE);
					holder.btn_title.setVisibility(View.GONE);
					holder.tv_ringtime.setVisibility(View.VISIBLE);
				}

				// Collapsed rows hide the footer. Expanded rows replay the 500 ms expand animation
				// on each bind.
				if (!ring.bExpandMode) {
					holder.footer.setVisibility(View.GONE);
				} else {
					holder.footer.startAnimation(new ViewExpandAnimation(holder.footer, 500, ring.bExpandMode));
				}
			}

			return convertView;
		}

		class buttonListener implements View.OnClickListener {
			private ViewHolder viewHolder;
			private int position;

			public buttonListener(ViewHolder vh, int pos) {
				viewHolder = vh;
				position = pos;
			}

			@Override
			public void onClick(View view) {
				// get view tag [nominal ID]
				int tag = Integer.valueOf(view.getTag().toString());
				RingInfo ring = null;
				switch (tag) {
				case TAG_EXPAND:
					expandView(position, viewHolder);
					break;
				case TAG_PLAY:
					playerClick(position, viewHolder.btn_title, viewHolder.main_frame3, viewHolder.play_seek_bar);
					break;
				case TAG_CALL:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(MyFavActivity.this, RingtoneManager.TYPE_RINGTONE, ring.strDir)) {
							Toast.makeText(MyFavActivity.this, getString(R.string.call_set_success), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyFavActivity.this, getString(R.string.call_set_error), Toast.LENGTH_LONG).show();
						}
					}
					break;
				case TAG_SMS:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(MyFavActivity.this, RingtoneManager.TYPE_NOTIFICATION, ring.strDir)) {
							Toast.makeText(MyFavActivity.this, getString(R.string.notification_set_success), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyFavActivity.this, getString(R.string.notification_set_error), Toast.LENGTH_LONG).show();
						}
					}
					break;
				// No toast here. The contact flow finishes in onActivityResult with
				// REQUEST_CONTACT, which reads the mRingtonePath saved here.
				case TAG_CONTACT:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						mRingtonePath = ring.strDir;
						RingtoneSetting.setRingtone(MyFavActivity.this, RingtoneSetting.TYPE_CONTACT, ring.strDir);
					}
					break;
				case TAG_ALARM:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						if (RingtoneSetting.setRingtone(MyFavActivity.this, RingtoneManager.TYPE_ALARM, ring.strDir)) {
							Toast.makeText(MyFavActivity.this, getString(R.string.alarm_set_success), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(MyFavActivity.this, getString(R.string.alarm_set_error), Toast.LENGTH_LONG).show();
						}
					}
					break;
				case TAG_COLLECT:
					deleteItem(position);
					break;
				case TAG_CUT:
					ring = (RingInfo) getElement(position);
					if (ring != null) {
						startRingdroidEditor(ring.strDir);
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Keeps the first visible index and visible count current for the hideOther methods.
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**
	 * Asks for confirmation first. Cancel closes the dialog and nothing changes.
	 */
	private void deleteItem(final int pos) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alteout))
				.setMessage(getResources().getString(R.string.fav_del2_message))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						RingInfo ring = (RingInfo) getElement(pos);
						if (ring != null) {
							// Playback is stopped only when the player is playing this exact file,
							// compared case-insensitively by absolute path.
							if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE
									&& RingPlayer.getShareRingPlayer().sampleFile().getAbsolutePath().equalsIgnoreCase(ring.strDir)) {
								RingPlayer.getShareRingPlayer().stopPlayback();
							}

							// A path containing the local path is treated as a stored favorite:
							// only the "ring_fav" entry is removed and saved, and the file stays.
							// Any other path is deleted from disk.
							if (ring.strDir.indexOf(RingtoneApp.getLocalPath()) != -1) {
								RingInfoList infoList = RingClassDataSet.getRingInfoList("ring_fav");
								if (infoList != null) {
									// Contains returns the entry's index, or -1 when it is not
									// stored, in which case nothing is saved.
									int index = infoList.Contains(ring);
									if (index != -1) {
										infoList.ringInfoList.remove(index);
										RingClassDataSet.SaveObjectData(infoList, "ring_fav");
									}
								}
							} else {
								try {
									File file = new File(ring.strDir);
									file.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Uses the position captured when the dialog opened. Later rows shift
							// down by one, which is why initParam then clears the play cursor.
							mList.remove(pos);

							initParam();
							// initParam has just set mFirstVisibleItem to 0, so this scrolls the
							// list back to the top.
							listView.setSelection(mFirstVisibleItem);
							mAdapter.notifyDataSetChanged();
							changeViewState();
							Toast.makeText(MyFavActivity.this, getString(R.string.fav_del_message), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Plays one row. It collapses the visible play views and footers of other rows, clears the
	 * shared player and resets mState on every other entry. It then marks this entry as playing
	 * (1), starts the file from 0, records this row's views as current and calls updateSeekBar.
	 */
	private void mediaPlayerInPosition(int position, View btnTitle, View mainFrame3, View tv_ringtime, SeekBar seekBar) {
		RingInfo ring = (RingInfo) getElement(position);
		if (ring != null) {
			hideOtherPlayView(position);
			hideOtherExpandView(position);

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
				RingPlayer.getShareRingPlayer().setPlayFile(ring.strDir);
				RingPlayer.getShareRingPlayer().startPlayback(0.0F);

				currentPlayProgress = 0;
			}

			currentPlayViewPos = position;
			currentPlaySeekBar = seekBar;
			currentBtnTitle = btnTitle;

			updateSeekBar();
		}
	}

	/**
	 * Acts only while the playing row is on screen. Child i stands for list position
	 * mFirstVisibleItem + i. For example, with first visible 5, 4 children and row 7 chosen,
	 * positions 5 to 8 are checked and every one except 7 with a nonzero mState is reset. Rows off
	 * screen are left to updateListPlayMode and the next getView.
	 */
	private void hideOtherPlayView(int position) {
		mVisibleItemCount = listView.getChildCount();
		if (!(currentPlayViewPos < mFirstVisibleItem || currentPlayViewPos >= mFirstVisibleItem + mVisibleItemCount)) {
			int i, cnt = 0;
			int startIndex = mFirstVisibleItem;
			for (i = 0; i < mVisibleItemCount; i++) {
				cnt = startIndex + i;
				if (cnt != position) {
					RingInfo otherRing = (RingInfo) getElement(cnt);
					if (otherRing != null && otherRing.mState != 0) {
						View vw = listView.getChildAt(i);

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
	 * Works like hideOtherPlayView, but keyed on currentViewPos and the footers. Every other
	 * visible expanded row is flipped to collapsed and animated closed.
	 */
	private void hideOtherExpandView(int position) {
		mVisibleItemCount = listView.getChildCount();
		if (!(currentViewPos < mFirstVisibleItem || currentViewPos >= mFirstVisibleItem + mVisibleItemCount)) {
			int i, cnt = 0;
			int startIndex = mFirstVisibleItem;
			for (i = 0; i < mVisibleItemCount; i++) {
				cnt = startIndex + i;
				if (cnt != position) {
					RingInfo otherRing = (RingInfo) getElement(cnt);
					if (otherRing != null && otherRing.bExpandMode) {
						View vw = listView.getChildAt(i);

						if (vw != null) {
							View tmpFooter = vw.findViewById(R.id.footer);

							otherRing.bExpandMode = !otherRing.bExpandMode;
							tmpFooter.startAnimation(new ViewExpandAnimation(tmpFooter, 500, otherRing.bExpandMode));
						}
					}
				}
			}
		}
	}

	/**
	 * Tapping the same row's tool button again collapses it, because the flag is toggled and not
	 * simply set.
	 */
	private void expandView(int position, ViewHolder viewHolder) {
		RingInfo ring = (RingInfo) getElement(position);
		if (ring != null) {
			View footer = viewHolder.footer;

			hideOtherExpandView(position);
			updateListExpand(position);

			ring.bExpandMode = !(ring.bExpandMode);
			footer.startAnimation(new ViewExpandAnimation(footer, 500, ring.bExpandMode));
			currentViewPos = position;
		}
	}

	/**
	 * Covers rows that are off screen and have no child view to animate; getView reads the cleared
	 * flag when they are bound again.
	 */
	public void updateListExpand(int excludeIndex) {
		for (int i = 0; i < mList.size(); i++) {
			if (i != excludeIndex) {
				RingInfo ringInfo = mList.get(i);
				ringInfo.bExpandMode = false;
			}
		}
	}

	/**
	 * Called before this row's mState is set to 1, so afterwards exactly one entry is marked as
	 * playing.
	 */
	public void updateListPlayMode(int excludeIndex) {
		for (int i = 0; i < mList.size(); i++) {
			if (i != excludeIndex) {
				mList.get(i).mState = 0;
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// The contact id is the last path segment of the returned URI, e.g. ".../42" gives 42. A
		// missing URI or a non-numeric segment throws; the exception is caught and no toast is
		// shown.
		if (requestCode == RingtoneSetting.REQUEST_CONTACT && data != null) {
			Uri uri = data.getData();
			Uri pickedUri;
			try {
				// insertDatabase runs before the contact id is parsed, so a parse failure only
				// happens after this call has already returned.
				pickedUri = RingtoneSetting.insertDatabase(this, RingtoneSetting.TYPE_CONTACT, mRingtonePath);
				long contactId = Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1, uri.toString().length()));
				RingtoneSetting.handleRingtonePicked(MyFavActivity.this, pickedUri, contactId);
				Toast.makeText(MyFavActivity.this, getString(R.string.custom_set_success), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
