/*
 * Shows the device's music files in a searchable, letter-indexed list, plays a tapped item in
 * place, and lets the user open an editor or set the file as a ringtone, notification, alarm or
 * contact tone. Loading goes initView → initDataSource → changeDataSource, which swaps in a new
 * RingInfoAdapter and rebuilds the search suggestions; searches go through filterData, which only
 * replaces the adapter's list. Playback uses the shared RingPlayer, and the expanded row is
 * tracked by inherited fields such as currentPlayViewPos, currentPlaySeekBar and currentBtnTitle,
 * which getView and mediaPlayerInPosition both update. Ringtone choices from SaveActionDialog come
 * back through handler, and a contact choice finishes in onActivityResult.
 */
package com.quatetia.baby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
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

public class TestCutListActivity extends Base_Activity {
	/**
	 * Selection and argument given to MusicUtil.getMusicsForType so that only rows whose IS_MUSIC
	 * column equals 1 are loaded.
	 */
	private final String MusicColumn = "IS_MUSIC=?";
	private final String[] SelectArgs = new String[]{"1"};
	private ListView lstView;
	/**
	 * Full unfiltered list from the last load; filterData searches this, while mAdapter may hold a
	 * filtered subset.
	 */
	public List<Music> musicList = new ArrayList<Music>();
	/**
	 * Recreated by every changeDataSource call; null until the first load finishes.
	 */
	RingInfoAdapter mAdapter;
	
	/**
	 * Names of every item in musicList, rebuilt by initArrayAdapter, used as autocomplete
	 * suggestions.
	 */
	ArrayList<String> searchArray = new ArrayList<String>();
	AutoCompAdapter arrayAdapter;
	
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	AutoCompleteTextView mAutoCompleteTextView;
	protected AdView adView;
	Button search_button;
	Button btn_delete;
	RingtoneComparator mRingtoneComparator ;
	/**
	 * Makes the sidebar height be set only on the first focus change, when resources and layout
	 * are ready.
	 */
	private boolean barHeightSet = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.cut_list_all);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		initView();
		
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Runs once, on the first call, whether focus was gained or lost.
		if (!barHeightSet) {
			indexBar.setBarHeight((int) getResources().getDimension(R.dimen.list_font_size));
			barHeightSet = true;
		}
		
	}
	/**
	 * currentPlayViewPos of -1 means no row is expanded, so getView collapses every row on the
	 * next redraw; playback is stopped only if it is actually playing.
	 */
	private void initParam(){
		mFirstVisibleItem = 0;
		currentPlayViewPos =-1 ;
		currentPlayProgress =0 ;
		currentBtnTitle = null;
		currentPlaySeekBar = null;
		if(RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE){
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
	}
	/**
	 * Wires the search box, list, ad and buttons, then loads data last, because initDataSource
	 * needs lstView, indexBar and mAutoCompleteTextView already bound.
	 */
	private void initView(){
		indexBar = (SideBar) findViewById(R.id.sideBar);
		mRingtoneComparator = new RingtoneComparator();
		// ---------------------------------------
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_edit);
		search_button = (Button) findViewById(R.id.search_button) ;
		//得到要设置的组件对象
		empyt_frame = (RelativeLayout)findViewById(R.id.empyt_frame); 
		empyt_frame.setVisibility(RelativeLayout.GONE); 
		
		lstView = (ListView) findViewById(R.id.lv_list);
		btn_delete = (Button) findViewById(R.id.btn_delete) ;
		
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View rowView,int position, long id) {
				// A tap on the row that is already expanded is ignored, so playback is not
				// restarted from zero.
				if(rowView != null && currentPlayViewPos != position){
					View btnTitle = rowView.findViewById(R.id.btn_title);
					View main_frame3   = rowView.findViewById(R.id.main_frame3);
					View tv_ringtime   = rowView.findViewById(R.id.tv_ringtime);
					SeekBar mSeekBar = (SeekBar) rowView.findViewById(R.id.play_seek_bar);
					mediaPlayerInPosition(position, btnTitle,main_frame3,tv_ringtime,mSeekBar);				
				}							
			}
		});				
		// ----------------------------------ad----------------------------------------------
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		// Banner is added into the R.id.ad container and requested once, when the screen is
		// created.
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		//add ad
		adView.loadAd(adRequest);
//		-----------------------AutoCompleteTextView--------------------------------------
		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// Choosing a suggestion filters by the full suggested name, which still matches as
				// a substring.
				String name = arrayAdapter.getItem(position).toString();
				filterData(name);
			}

		});
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence cs, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Delete button is shown only while the box holds text.
				boolean isEmpty = mAutoCompleteTextView.getText().length() > 0 ? false : true;
				if (isEmpty) {
					btn_delete.setVisibility(View.GONE);
				} else {
					btn_delete.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s) {

			}

		});
		
		mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				// On focus loss the delete button is always hidden; on focus gain it shows only if
				// text is present.
				boolean isEmpty =(hasFocus&&(mAutoCompleteTextView.getText().length() > 0)) ? false : true;
				if (isEmpty) {
					btn_delete.setVisibility(View.GONE);
				} else {
					btn_delete.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		mAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {				
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Only the key-down event gets here, while the box still has focus; the text is
					// read and focus cleared only after the keyboard is hidden.
					imm.hideSoftInputFromWindow(
							TestCutListActivity.this.getCurrentFocus().
							getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String mSearch = mAutoCompleteTextView.getText().toString();
					mAutoCompleteTextView.clearFocus();
					filterData(mSearch);
				}
				// Returning false lets the key event keep its default handling even after a search
				// ran.
				return false;
			}
		});
		
		search_button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String mSearch = mAutoCompleteTextView.getText().toString();
				filterData(mSearch);
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher, which hides this button again.
				mAutoCompleteTextView.setText("");
			}
		});
		initDataSource();
		
	}
	/**
	 * Rebuilds the displayed list without reloading: case-insensitive substring match on names,
	 * e.g. "LA" matches "lullaby" since both sides are lowercased.
	 */
	private void filterData(String filterStr){
		List<Music> filterDataList = new ArrayList<Music>();

		if(TextUtils.isEmpty(filterStr)){
			// An empty query shows everything by reusing musicList itself, so the sort below
			// reorders the master list in place.
			filterDataList = musicList;
		}else{
			filterDataList.clear();
			for(Music sortModel : musicList){
				String name = sortModel.getName();
				if(name.toLowerCase().indexOf(filterStr.toLowerCase()) != -1 ){
					filterDataList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDataList, mRingtoneComparator);
		// Positions change after filtering, so any expanded row and running playback are reset
		// before the new list is shown.
		initParam();
		mAdapter.updateListView(filterDataList);
		changeViewState();
		// The empty-result toast comes after the list update, so the empty list is already on
		// screen.
		if (filterDataList.size() < 1) {
			Toast.makeText(TestCutListActivity.this, getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back is handled by exit, which finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void exit(){
		// The overlay letter view was added straight to the WindowManager in initDataSource, so it
		// is removed by hand before finishing.
		mWindowManager.removeView(mDialogText); 
		// random is an int from 0 to 9; values 0 to 5 pass the check below, so ExitActivity opens
		// on about six of ten exits.
		int random = (int) (Math.random() * 10); 
		Log.e("test", "random = "+random);
		if(random < 6){
			Intent intent = new Intent();  
	        Bundle bundle = new Bundle();  
	        bundle.putInt("exitCode", 1);  
	        intent.putExtras(bundle);  
	        intent.setClass(this, ExitActivity.class);
	        startActivity(intent);
		}
       
        // Finishing happens whether or not ExitActivity was started.
        this.finish();
	}
	@Override
	public int getDataSourceSize() {
		// Reports the filtered count once an adapter exists, falling back to the full list before
		// the first load.
		return mAdapter != null ? mAdapter.getCount() : musicList.size(); 
	}
	
	/**
	 * Keeps one AutoCompAdapter for the activity's life, refilling it on later loads instead of
	 * replacing it.
	 */
	private void initArrayAdapter(){
		searchArray.clear();
		for (int i=0;i<musicList.size();i++) {
			searchArray.add(musicList.get(i).getName());
		}
		if(arrayAdapter == null){
			arrayAdapter = new AutoCompAdapter(this, searchArray);
			mAutoCompleteTextView.setAdapter(arrayAdapter);
		}
		else{
			arrayAdapter.updateListView(searchArray);
		}
		// Clearing the search text after a reload makes the box match the unfiltered list just
		// shown.
		mAutoCompleteTextView.setText("");
		
	}
	/**
	 *  change current list item data source
	 */
	private void changeDataSource(List<Music> list){

		// A null list leaves the current adapter and data untouched.
		if(list != null){
			RingtoneApp.runVibrator();
			// mStopUiUpdate is held true while the adapter is swapped and reset to false at the
			// end, so code that reads it can skip UI work during the swap.
			mStopUiUpdate = true;
			RingPlayer.getShareRingPlayer().stopPlayback();
			initParam();
			// Detaching the old adapter first means its data is no longer shown once musicList is
			// replaced.
			if(mAdapter != null){
				lstView.setAdapter(null);
				mAdapter = null;
			}
			musicList = list;
			// The constructor also registers the adapter as the list's scroll listener, replacing
			// the previous one.
			mAdapter = new RingInfoAdapter(lstView,musicList);
			lstView.setAdapter(mAdapter);
			mVisibleItemCount = lstView.getChildCount();
			mStopUiUpdate  = false;	
			changeViewState();
			// Suggestions are rebuilt from the new musicList, so they always cover the full list
			// and never a filtered one.
			initArrayAdapter();	
		}
	}
	/**
	 * init cut list,extract data
	 */
	public void initDataSource(){
		// Loads matching music, sorts it with MusicUtil.SortMusicList and installs it, then sets
		// up the letter overlay for the sidebar.
		changeDataSource(MusicUtil.SortMusicList(MusicUtil.getMusicsForType(this,MusicColumn,SelectArgs,true)));		
		indexBar.setListView(lstView);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);  
		mDialogText.setVisibility(View.INVISIBLE); 
		// The overlay is not focusable or touchable, so it never takes input from the list beneath
		// it, and it starts invisible until the sidebar shows it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(   
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,   
				WindowManager.LayoutParams.TYPE_APPLICATION,   
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE   
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,   
				PixelFormat.TRANSLUCENT);   
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}
	
	/**
	 * Range-checked lookup: returns null when there is no adapter or the index is outside
	 * 0..getCount()-1.
	 */
	private Object getElement(int iIndex){
		if(mAdapter != null && iIndex >=0 && iIndex < mAdapter.getCount())
			return mAdapter.getItem(iIndex);
		return null;
	}
	@Override
	public void setObjectState(int position, int state) {
		if(mAdapter != null){
			// Unlike getElement, no range check here: position must lie within the adapter's count
			// or List.get throws.
			Music msc = (Music)mAdapter.getItem(position);
			if(msc != null){
				msc.mState = state;
			}				
		}		
	}
	@Override
	public int getObjectState(int position) {
		if(mAdapter != null){
			Music msc = (Music)mAdapter.getItem(position);
			if(msc != null){
				return msc.mState;
			}				
		}	
		// -1 signals that no adapter has been created yet.
		return -1;
	}
	@Override
	public String getObjectSavePath(int position) {
		// The saved path of an item is its URL from the filtered list the adapter currently shows.
		if(mAdapter != null){
			Music msc = (Music)mAdapter.getItem(position);
			if(msc != null){
				return msc.getUrl();
			}				
		}	
		return null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
        if (requestCode == RingtoneSetting.REQUEST_CONTACT && data != null) {
            Uri uri  = data.getData();
            try {
            	// mRingtonePath is only set by the button_choose_contact branch of handler, so
            	// this result is meaningful only after that action started the REQUEST_CONTACT
            	// request.
            	Uri newUri = RingtoneSetting.insertDatabase(this, RingtoneSetting.TYPE_CONTACT, this.mRingtonePath);
                // The contact id is the text after the last slash of the returned URI, e.g.
                // ".../people/42" gives 42; a non-numeric tail throws, is caught and only logged.
                RingtoneSetting.handleRingtonePicked(this,newUri, Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/")+1, uri.toString().length())));
                Toast.makeText(this, getString(R.string.custom_set_success), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
		// The base class sees the result only when it succeeded; cancelled or failed results with
		// REQUEST_CONTACT are handled above and otherwise dropped.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
	@Override
	protected void startRingdroidEditor(final String filename) {		
		try {
			// Supported formats go to the editor; others can still be used whole, through the save
			// dialog.
			if(RingUtil.isSupportFormat(filename)){
				Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
				intent.putExtra("was_get_content_intent", false);
				// Explicit component, so the edit intent always opens this app's CutEditActivity,
				// with the result returned under REQUEST_CODE_EDIT.
				intent.setClassName("com.quatetia.baby", "com.quatetia.baby.CutEditActivity");
				startActivityForResult(intent, RingtoneApp.REQUEST_CODE_EDIT);
	        }else{
	        	new AlertDialog.Builder(this)   
	            .setTitle(getResources().getString(R.string.alteout))   
	            .setMessage(getResources().getString(R.string.bad_extension_error))   
	            .setIcon(android.R.drawable.ic_dialog_info) 
	            .setPositiveButton(getResources().getString(R.string.make_default_ringtone_button),    
	    	            new DialogInterface.OnClickListener() {    
	    	            public void onClick(DialogInterface dialog, int whichButton) { 
	    	            	// outPath must be stored before the dialog opens, because handler
	    	            	// reads it when the user picks an action.
	    	            	outPath = filename;
	    	            	// The Message is bound to handler, so whatever the dialog sends
	    	            	// reaches handleMessage below.
	    	            	Message message = Message.obtain(handler);
	    	            	SaveActionDialog dlog = new SaveActionDialog(TestCutListActivity.this, message);
	    	            	dlog.show();
	    	            } 
	    	        }) 				      	
	        		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {							
						}		
	        	     }).show();
	        }
		} catch (Exception e) {			
			
			e.printStackTrace();
		}

	}
	/**
	 * File chosen in the unsupported-format dialog; every handler case uses it as the target path.
	 */
	String outPath;	
	/**
	 * Copy of outPath kept for onActivityResult, since outPath may change before the contact
	 * picker returns.
	 */
	String mRingtonePath;
	final Handler handler = new Handler() {
        public void handleMessage(Message response) {
        	boolean setOk = false;
        	
        	// arg1 carries the view id of the chosen action; an id matching no case does nothing.
        	final int actionId = response.arg1;
            switch (actionId) {
                case R.id.button_make_default:
                    setOk = RingtoneSetting.setRingtone(TestCutListActivity.this, RingtoneManager.TYPE_RINGTONE, outPath);
	            	if(setOk){
	            		Toast.makeText(TestCutListActivity.this, getString(R.string.call_set_success), Toast.LENGTH_LONG).show();
	            	}else{
	            		Toast.makeText(TestCutListActivity.this, getString(R.string.call_set_error), Toast.LENGTH_LONG).show();
	            	}
                    break;
                case R.id.button_choose_contact:
                	// The contact case shows no toast here; success is reported in
                	// onActivityResult once a contact is returned.
                	mRingtonePath = outPath;
                	RingtoneSetting.setRingtone(TestCutListActivity.this, RingtoneSetting.TYPE_CONTACT, outPath);	            	
                    break;
                case R.id.button_choose_notication:
                	setOk = RingtoneSetting.setRingtone(TestCutListActivity.this, RingtoneManager.TYPE_NOTIFICATION,outPath);
	                if(setOk){
	                	Toast.makeText(TestCutListActivity.this, getString(R.string.notification_set_success), Toast.LENGTH_LONG).show();
	                }else{
	                	Toast.makeText(TestCutListActivity.this, getString(R.string.notification_set_error), Toast.LENGTH_LONG).show();
	                }
	                break;
                case R.id.button_choose_alarm:
                	setOk = RingtoneSetting.setRingtone(TestCutListActivity.this, RingtoneManager.TYPE_ALARM, outPath);
	              if(setOk){
	            	  Toast.makeText(TestCutListActivity.this, getString(R.string.alarm_set_success), Toast.LENGTH_LONG).show();
	              }else{
	            	  Toast.makeText(TestCutListActivity.this, getString(R.string.alarm_set_error), Toast.LENGTH_LONG).show();
	              }
	            break;
            }//switch 
        }
    };
    /**
     * Expands and starts the tapped row: other visible rows are collapsed, every other item's
     * state is reset to 0, this item is marked 1 (playing) and played from the start, and its
     * views are recorded so updateSeekBar can drive them.
     */
    private void mediaPlayerInPosition(int position,View btnTitle ,View main_frame3,View tv_ringtime,SeekBar seekBar){
		Music ring = (Music) getElement(position);
		if(ring != null){
			hideOtherPlayView(position);
			// The shared player is cleared before a new file is set, so the previous track cannot
			// continue.
			RingPlayer.getShareRingPlayer().clear();
			updateListPlayMode(position);
			ring.mState = 1;
			///add anim
			btnTitle.startAnimation(animation_display);
			main_frame3.startAnimation(animation_display);
			// The duration text is hidden while the seek bar frame is shown in its place.
			tv_ringtime.setVisibility(View.GONE);
			tv_ringtime.startAnimation(animation_hide);
			btnTitle.setVisibility(View.VISIBLE);
			main_frame3.setVisibility(View.VISIBLE);
			if(btnTitle != null && main_frame3 != null){
				btnTitle.setBackgroundResource(R.drawable.btn_pause);	
				RingPlayer.getShareRingPlayer().setPlayFile(ring.getUrl());
				RingPlayer.getShareRingPlayer().startPlayback(0);
				currentPlayProgress =0;
			}	
			// Recording the position also makes getView restore this row's expanded state when it
			// is recycled.
			currentPlayViewPos = position;			
			currentPlaySeekBar =seekBar;		
			currentBtnTitle = btnTitle;
			updateSeekBar();
		}
	}
	/**
	 * Collapses only rows whose views exist on screen, and only when the previously playing row is
	 * among them; off-screen rows are reset by their state and getView.
	 */
	private void hideOtherPlayView(int position){		
		// Refreshed because the value from onScroll may be stale after a relayout.
		mVisibleItemCount = lstView.getChildCount();
		// Visible window is [mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount); e.g. first
		// 5 and count 4 covers positions 5 to 8.
		if(currentPlayViewPos>=mFirstVisibleItem && currentPlayViewPos<(mFirstVisibleItem +mVisibleItemCount)){
			int startIndex = mFirstVisibleItem;
			for (int i=0; i<mVisibleItemCount; i++) {
				if(startIndex+i != position){
					Music otherRing = (Music) getElement(startIndex+i);
					if(otherRing != null && otherRing.mState != 0){
						// Child i of the ListView shows adapter position mFirstVisibleItem + i, so
						// this is the view for otherRing.
						View vw = lstView.getChildAt(i);
						if(vw !=null){
							otherRing.mState = 0;
							View mbtnTitle = vw.findViewById(R.id.btn_title);
							View mmain_frame3   = vw.findViewById(R.id.main_frame3);
							mbtnTitle.setVisibility(View.GONE);
							mmain_frame3.setVisibility(View.GONE);
							mbtnTitle.startAnimation(animation_hide);
							mmain_frame3.startAnimation(animation_hide);
							View mtv_ringtime   = vw.findViewById(R.id.tv_ringtime);
							mtv_ringtime.setVisibility(View.VISIBLE);
							mtv_ringtime.startAnimation(animation_display);
							SeekBar mSeekBar = (SeekBar) mmain_frame3.findViewById(R.id.play_seek_bar);
							mSeekBar.setProgress(0);
						}//end vw != null

					}//end 
				}//end 
				
			}//end for
		}//end if
	}
	
	/**
	 * Needs a non-null mAdapter; marks every item except excludeIndex as stopped (0), so at most
	 * one item keeps a non-zero state.
	 */
	public void updateListPlayMode( int excludeIndex){
		for(int i=0; i<mAdapter.getCount(); i++){
			if(i != excludeIndex){
				((Music) mAdapter.getItem(i)).mState= 0;
			}
		}
	}
	/**
	 * Binds Music items to recycled rows, draws a letter header when the label changes, and tracks
	 * the visible range on scroll for hideOtherPlayView.
	 */
	public class RingInfoAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
	SectionIndexer {

		private ViewHolder holder;
		/**
		 * Each listener remembers the row's holder and position at bind time, since getView
		 * rebinds it for every reuse.
		 */
		class buttonListener implements View.OnClickListener{
			private ViewHolder viewHolder;
			private int position;
			public buttonListener(ViewHolder vh,int pos){
				this.viewHolder = vh;
				this.position = pos;
			}
			public void onClick(View view) {
				// The tag is set in getView: TAG_EXPAND opens the editor, TAG_PLAY toggles playback.
				int tag = Integer.valueOf(view.getTag().toString());
				switch (tag) {
				case TAG_EXPAND:
					// Reads from the adapter's current list, so the position matches what the user
					// sees after filtering.
					Music msc = list.get(position);
					startRingdroidEditor(msc.getUrl());
					break;
				case TAG_PLAY:	
					playerClick(position,viewHolder.btn_title,viewHolder.main_frame3,viewHolder.play_seek_bar);
					break;
				default:
					break;
				}
			}

		}
		private ListView baseListView;
		List<Music> list;

		public RingInfoAdapter(ListView lstView,List<Music> list) {
			this.baseListView = lstView;
			// The adapter is the scroll listener, so the first-visible and visible-count fields
			// follow the list.
			this.baseListView.setOnScrollListener(this);
			this.list = list;
		}
		/**
		 * Swaps the list reference without copying; callers must not change it afterwards without
		 * another notify.
		 */
		public void updateListView(List<Music> list) {  
			this.list = list;  
			notifyDataSetChanged();  
		}  
		
		/**
		 * Returns the first row whose label starts with the given character code, after
		 * uppercasing; e.g. section 'B' matches label "b...". -1 when none matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < list.size(); i++) {
				String l = list.get(i).getNameLabel();				
				char firstChar = l.toUpperCase().charAt(0);			
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
		
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		
		@Override
		public Object[] getSections() {
			return null;
		}
		
		@Override
		public int getCount() {
			// A null list reads as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows get their child views cached in a ViewHolder stored as the row's tag;
			// recycled rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TestCutListActivity.this).inflate(R.layout.all_cuts_list_item,
						null);
				holder.btn_title = (Button) convertView.findViewById(R.id.btn_title);
				holder.btn_tool = (Button) convertView.findViewById(R.id.btn_tool);
				holder.tv_ringname = (TextView) convertView.findViewById(R.id.tv_ringname);
				holder.tv_ringtime = (TextView) convertView.findViewById(R.id.tv_ringtime);
				holder.tv_totaltime  = (TextView) convertView.findViewById(R.id.tv_totaltime);
				holder.play_seek_bar = (SeekBar) convertView.findViewById(R.id.play_seek_bar);
				holder.main_frame3 = (LinearLayout) convertView.findViewById(R.id.main_frame3);
				// Max is fixed once per row; progress values set later are on this SEEK_BAR_MAX
				// scale.
				holder.play_seek_bar.setMax(SEEK_BAR_MAX);	

				// tags tell buttonListener which action to run: TAG_EXPAND edit, TAG_PLAY play
				holder.btn_tool.setTag(TAG_EXPAND);
				holder.btn_title.setTag(TAG_PLAY);
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Music msc = list.get(position);

			if(msc != null){
				//根据position获取分类的首字母
				String catalog = msc.getNameLabel();
				// Header shows when the row is first or its label differs, ignoring case, from the
				// previous row's; e.g. labels A, A, B give headers at rows 0 and 2.
				if (position == 0) {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				} else {
					String lastCatalog = list.get(position - 1).getNameLabel();
					
					if (catalog.equalsIgnoreCase(lastCatalog)) {
						holder.tvCatalog.setVisibility(View.GONE);
					} else {
						holder.tvCatalog.setVisibility(View.VISIBLE);
						holder.tvCatalog.setText(catalog);
					}
				}
				// Listeners are replaced on every bind, since a recycled view may now show another
				// position.
				holder.btn_title.setOnClickListener(new buttonListener(holder, position));
				holder.btn_tool.setOnClickListener(new buttonListener(holder, position));
				
				String name = msc.getName();
				// Background is reset to the plain icon before the check, so a recycled row never
				// keeps a previous row's cut icon.
				holder.btn_tool.setBackgroundResource(R.drawable.btn_cut_nom);
				if(RingUtil.isSupportFormat(name)){
					holder.btn_tool.setBackgroundResource(R.drawable.xml_btn_cut);
				}
				// Underscores in the file name are shown as spaces.
				holder.tv_ringname.setText(name.replace("_", " "));

				// Time is divided by 1000 into seconds before formatting; e.g. 65000 gives 65
				// seconds.
				String timeStr = RingtoneApp.getCurPlayerDurationFormat((int)msc.getTime()/1000);
				holder.tv_ringtime.setText(timeStr+"  "+OtherUtil.FormatFileSize(msc.getSize()));
				holder.tv_totaltime.setText(timeStr);
				
				holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);
				// Recycled views may hold any row's state, so both branches set all visibility and
				// progress explicitly.
				if(currentPlayViewPos ==position){
					holder.main_frame3.setVisibility(View.VISIBLE);
					holder.btn_title.setVisibility(View.VISIBLE);
					holder.tv_ringtime.setVisibility(View.GONE);
					if(msc.mState == 1){						
						holder.btn_title.setBackgroundResource(R.drawable.btn_pause);																												
					}else{
						holder.btn_title.setBackgroundResource(R.drawable.btn_play);
					}	
					holder.play_seek_bar.setProgress(currentPlayProgress);
					// The playing row may be redrawn into a different view, so the tracked seek
					// bar and play button are re-pointed at the one now on screen.
					currentPlaySeekBar = holder.play_seek_bar;
					currentBtnTitle = holder.btn_title;
					// When not playing, the row's file is loaded so a later play action resumes
					// this item and not an earlier one.
					if(RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE)
						RingPlayer.getShareRingPlayer().setPlayFile(msc.getUrl());		
				}else{
					holder.play_seek_bar.setProgress(0);
					holder.main_frame3.setVisibility(View.GONE);
					holder.btn_title.setVisibility(View.GONE);
					holder.tv_ringtime.setVisibility(View.VISIBLE);
				}				
			}
			return convertView;
		}


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// These fields are read by hideOtherPlayView to map positions to child views.
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}
	/**
	 * Child views of one list row, cached so getView and buttonListener skip repeated findViewById
	 * calls.
	 */
	public final class ViewHolder {

		public Button btn_title;
		public Button btn_tool;
		public TextView tv_ringname;
		public TextView tv_ringtime;
		public TextView tvCatalog;
		public TextView tv_totaltime;
		public SeekBar play_seek_bar;
		public LinearLayout main_frame3;
	}
}//end class
