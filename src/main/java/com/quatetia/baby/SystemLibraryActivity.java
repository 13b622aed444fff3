/*
 * Lists the device's audio files of one kind at a time (music, ringtone, alarm or notification),
 * lets the user search, play and preview them, and lets them assign a file as a call,
 * notification, contact or alarm sound. Each tab handler loads rows through MusicUtil with a
 * flag-column selection and the argument "1", and changeDataSource sorts them, rebuilds
 * RingInfoAdapter and refills the autocomplete suggestions. The search box, search button and
 * Enter key pass text to filterData, which replaces only the adapter's list and keeps musicList
 * whole. Play and expand state live on each Music item (mState, bExpandMode) and in base-activity
 * fields such as currentPlayViewPos and currentViewPos, so only one row is shown playing or
 * expanded. Files that the editor cannot open go to a save dialog, whose choice comes back through
 * handler.
 */
package com.quatetia.baby;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import com.quatetia.baby.adapter.AutoCompAdapter;
import com.quatetia.baby.record.RingPlayer;
import com.quatetia.baby.util.Music;
import com.quatetia.baby.util.MusicUtil;
import com.quatetia.baby.util.OtherUtil;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.RingtoneComparator;
import com.quatetia.baby.util.RingtoneSetting;
import com.quatetia.baby.util.ViewExpandAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Overrides base-activity hooks (getDataSourceSize, setObjectState, getObjectState,
 * getObjectSavePath, startRingdroidEditor) so the base class can read and change the row at a
 * given adapter position.
 */
public class SystemLibraryActivity extends Base_Activity{
    
    /**
     * Ad unit id given to the banner AdView that initView builds.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    //音乐Uri列定义
     private final String MusicColumn = "IS_MUSIC=?";
     //闹铃Uri列定义
     private final String AlarmColumn = "IS_ALARM=?";
     //铃声Uri列定义
     private final String RingtoneColumn = "IS_RINGTONE=?";
     //通知Uri列定义
     private final String NotificationColumn = "IS_NOTIFICATION=?";
     //参数列定义
     private final String[] SelectArgs = new String[]{"1"};
    
    /** 列表源数据 */
    public List<Music> musicList=new ArrayList<Music>();
    /** 比较器 */
    RingtoneComparator mRingtoneComparator;
    /** 自动完成框 */
    AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Suggestion adapter. initArrayAdapter creates it once and later only refreshes it, and
     * picking a suggestion passes its text to filterData.
     */
    AutoCompAdapter arrayAdapter;
    /**
     * Holds the name of each item in musicList. It is rebuilt on every data-source change, so
     * suggestions always come from the full list, not from the filtered one.
     */
    ArrayList<String> searchArray=new ArrayList<String>();
    /** 查询按钮 */
    Button search_button,btn_music,btn_ringtone,btn_alarm,btn_notication,btn_delete;
    //banner
    protected AdView adView;
    /**
     * Path of the file waiting for a contact pick. It is set just before the contact flow starts
     * and read in onActivityResult for REQUEST_CONTACT.
     */
    String mRingtonePath;
    /**
     * File that startRingdroidEditor could not open. The save dialog's handler applies the chosen
     * setting to this path.
     */
    String outPath;
    private ListView lstView=null;
    /**
     * Null until the first changeDataSource. A tab switch replaces the adapter entirely, while
     * filterData only swaps its list.
     */
    RingInfoAdapter mAdapter;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_cut_list);
        // initView must run first, because onClickMusic reaches changeDataSource, which needs
        // lstView, the search box and the tab buttons already looked up.
        initView();
        // Opens on the music tab. The View argument is never read, so null is enough.
        onClickMusic(null);
    }
    /**
     * Clears every marker of a playing row, so that after the list changes no position is still
     * taken for the old playing item.
     */
    private void initParam(){
        mFirstVisibleItem = 0;
        // -1 matches no row, so getView draws no row with play controls.
        currentPlayViewPos=-1;
        currentPlayProgress=0;
        currentBtnTitle=null;
        currentPlaySeekBar=null;
        // Playback is stopped only while the shared player reports PLAYING_STATE.
        if (RingPlayer.getShareRingPlayer().state()== RingPlayer.PLAYING_STATE)
        {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
    }
    /************* 初始化各控件 ************/
    private void initView() {
        mRingtoneComparator=new RingtoneComparator();
        mAutoCompleteTextView=(AutoCompleteTextView) findViewById(R.id.search_edit);
        search_button=(Button) findViewById(R.id.search_button);
        empyt_frame=(RelativeLayout) findViewById(R.id.empyt_frame);

        // The empty-list frame starts hidden.
        empyt_frame.setVisibility(View.GONE);
        lstView=(ListView) findViewById(R.id.lv_list);
        
        btn_music=(Button)findViewById(R.id.btn_music);
        btn_ringtone=(Button)findViewById(R.id.btn_ringtone);
        btn_alarm=(Button)findViewById(R.id.btn_alarm);
        btn_notication=(Button)findViewById(R.id.btn_notication);
        btn_delete=(Button) findViewById(R.id.btn_delete);
        
        // Tapping the row that is already playing does nothing, so playback does not restart. Any
        // other row has its controls looked up and handed to mediaPlayerInPosition.
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                if (view == null) return;

                if (currentPlayViewPos == position) return;
                View btnTitle=view.findViewById(R.id.btn_title);
                View main_frame3=view.findViewById(R.id.main_frame3);
                View tv_ringtime=view.findViewById(R.id.tv_ringtime);
                SeekBar mSeekBar=(SeekBar) view.findViewById(R.id.play_seek_bar);
                mediaPlayerInPosition(position, btnTitle, main_frame3,tv_ringtime,mSeekBar);
            }
        });
        // The banner is built in code, added to the R.id.ad layout and loaded with a default
        // request.
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
            .build();
        adView.loadAd(adRequest);

        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filters with the full text of the chosen suggestion.
                filterData(arrayAdapter.getItem(position).toString());
            }
        });
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button shows only while the box has text. Typing "a" shows it, and
                // clearing the box hides it again through this same watcher.
                boolean isHide= mAutoCompleteTextView.getText().length()>0?false:true;
                if (isHide)
                {
                    btn_delete.setVisibility(View.GONE);
                }
                else
                {
                    btn_delete.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the button hides whatever the text is. On focus gain it follows
                // the text length, as in the watcher.
                boolean isHide=true;
                if (hasFocus)
                {
                    isHide= mAutoCompleteTextView.getText().length()>0?false:true;
                }
                if (isHide)
                {
                    btn_delete.setVisibility(View.GONE);
                }
                else
                {
                    btn_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        mAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press filters once and not twice. The
                // keyboard is hidden and focus cleared before filtering.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {//修改回车键功能
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    String query=mAutoCompleteTextView.getText().toString();
                    mAutoCompleteTextView.clearFocus();
                    filterData(query);

                }
                // Returning false leaves the key event unconsumed, so other handling still runs.
                return false;
            }
        });
        search_button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Enter, the button filters without hiding the keyboard or clearing focus.
                String query=mAutoCompleteTextView.getText().toString();
                filterData(query);
            }
        });
        btn_delete.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text makes the watcher hide the button but does not re-filter, so
                // the list keeps its last search result until the next search.
                mAutoCompleteTextView.setText("");
            }
        });
    }
    /** 查询事件 */
    private void filterData(String filterStr) {
        // An empty query shows the full list. In that case filterDataList is musicList itself, not
        // a copy, so the sort also reorders musicList.
        List<Music> filterDataList = new ArrayList<Music>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = musicList;
        } else {
            filterDataList.clear();
            for (Music sortModel : musicList) {
                String name = sortModel.getName();
                // Case-insensitive substring match. "bell" matches "Doorbell_01", and an item
                // whose name lacks the text is left out.
                if (name.toLowerCase().indexOf(filterStr.toLowerCase())!=-1) {
                    filterDataList.add(sortModel);
                }
            }
        }
        // 排序
        Collections.sort(filterDataList, mRingtoneComparator);
        // Positions change when the list is swapped, so the playing-row index is reset and
        // playback stopped before the adapter gets the new list.
        initParam();
        // Only the adapter's list changes. musicList stays whole, so each later search starts
        // again from every item of the current tab.
        mAdapter.updateListView(filterDataList);
        changeViewState();
        // With no match the list is shown empty and a short toast tells the user.
        if (filterDataList.size()<1)
        {
            Toast.makeText(SystemLibraryActivity.this, getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 按下返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // Back finishes the activity. Other keys fall through unchanged.
            case KeyEvent.KEYCODE_BACK:exit();
            break;
            default:
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * 关闭当前页面
     */
    private void exit(){
        finish();
    }
    @Override
    public int getDataSourceSize() {
        // Counts the adapter's rows, which after a search are only the matches. Before any adapter
        // exists it uses the full musicList size.
        return mAdapter!=null?mAdapter.getCount():musicList.size();
    }
    /**
     * Runs after every data-source change, so suggestions cover every name of the new tab's list.
     */
    private void initArrayAdapter(){
        // 自动完成下拉

        searchArray.clear();
        for(int i=0;i<musicList.size();i++)
        {
            searchArray.add(musicList.get(i).getName());
        }
        if (arrayAdapter==null)
        {
            arrayAdapter=new AutoCompAdapter(this,searchArray);
            mAutoCompleteTextView.setAdapter(arrayAdapter);
        }
        else
        {
            arrayAdapter.updateListView(searchArray);
        }
        // Emptying the box also fires the watcher, which hides the delete button.
        mAutoCompleteTextView.setText("");
    }
    private void changeDataSource(List<Music> list)
    {
        // A null list is ignored. The tab handlers still repaint the tab buttons afterwards.
        if (list!=null)
        {
            RingtoneApp.runVibrator();
            // mStopUiUpdate is held true during the swap and set false once the new adapter is in
            // place.
            mStopUiUpdate=true;
            RingPlayer.getShareRingPlayer().stopPlayback();
            initParam();
            if (mAdapter!=null)
            {
                // The old adapter is detached before a new one is built. The new adapter's
                // constructor registers itself as the list's scroll listener in place of the old
                // one.
                lstView.setAdapter(null);
                mAdapter=null;
            }
            musicList=list;
            // Sorts in place, so musicList itself, and every later search result taken from it,
            // keeps the comparator's order.
            Collections.sort(musicList, mRingtoneComparator);
            mAdapter = new RingInfoAdapter(lstView,musicList);
            lstView.setAdapter(mAdapter);
            // Taken from the current child count. onScroll keeps it up to date afterwards.
            mVisibleItemCount=lstView.getChildCount();
            mStopUiUpdate=false;

            changeViewState();
            initArrayAdapter();
        }
    }
    /**
     * Loads the rows whose IS_MUSIC column equals "1" and highlights the left tab, setting the
     * other three to their normal background.
     */
    public void onClickMusic(View v) {
        changeDataSource(MusicUtil.getMusicsForType(this,MusicColumn, SelectArgs,false));
        btn_music.setBackgroundResource(R.drawable.tab_left_over);
        btn_ringtone.setBackgroundResource(R.drawable.tab_middle_nom);
        btn_alarm.setBackgroundResource(R.drawable.tab_middle_nom);
        btn_notication.setBackgroundResource(R.drawable.tab_right_nom);
    }
    /**
     * Same steps as onClickMusic, with the IS_RINGTONE filter and the second tab highlighted.
     */
    public void onClickRingtone(View v) {
        changeDataSource(MusicUtil.getMusicsForType(this,RingtoneColumn, SelectArgs,false));
        btn_music.setBackgroundResource(R.drawable.tab_left_nom);
        btn_ringtone.setBackgroundResource(R.drawable.tab_middle_over);
        btn_alarm.setBackgroundResource(R.drawable.tab_middle_nom);
        btn_notication.setBackgroundResource(R.drawable.tab_right_nom);
    }
    /**
     * Same steps with the IS_ALARM filter and the third tab highlighted.
     */
    public void onClickAlarm(View v) {
        changeDataSource(MusicUtil.getMusicsForType(this,AlarmColumn, SelectArgs,false));
        btn_music.setBackgroundResource(R.drawable.tab_left_nom);
        btn_ringtone.setBackgroundResource(R.drawable.tab_middle_nom);
        btn_alarm.setBackgroundResource(R.drawable.tab_middle_over);
        btn_notication.setBackgroundResource(R.drawable.tab_right_nom);
    }
    /**
     * Same steps with the IS_NOTIFICATION filter and the right-hand tab highlighted.
     */
    public void onClickNotication(View v) {
        changeDataSource(MusicUtil.getMusicsForType(this,NotificationColumn, SelectArgs,false));
        btn_music.setBackgroundResource(R.drawable.tab_left_nom);
        btn_ringtone.setBackgroundResource(R.drawable.tab_middle_nom);
        btn_alarm.setBackgroundResource(R.drawable.tab_middle_nom);
        btn_notication.setBackgroundResource(R.drawable.tab_right_over);
    }
    private Object getElement(int index) {
        // Returns null for a negative or too large index or when no adapter exists, so callers can
        // pass -1 or a stale position. With 3 rows, index 5 gives null.
        return ((mAdapter!=null && index>=0) && (index<mAdapter.getCount()))?(mAdapter.getItem(index)):null;
    }
    @Override
    public void setObjectState(int position,int state){
        // Has no range check, unlike getElement. The position must be a valid row, or list.get
        // throws IndexOutOfBoundsException.
        if (mAdapter!=null)
        {
            Music msc= (Music) mAdapter.getItem(position);
            if (msc!=null)
            {
                msc.mState=state;
            }
        }
    }
    @Override
    public int getObjectState(int position) {
        if (mAdapter!=null)
        {
            Music msc= (Music) mAdapter.getItem(position);
            if (msc!=null)
            {
                return msc.mState;
            }
        }
        // -1 signals that there is no adapter or no item at that position.
        return -1;
    }
    @Override
    public String getObjectSavePath(int position) {
        if (mAdapter!=null)
        {
            Music msc= (Music) mAdapter.getItem(position);
            if (msc!=null)
            {
                // The row's url serves as its save path. Null means no adapter or no item.
                return msc.getUrl();
            }
        }
        return null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CONTACT is handled before the RESULT_OK check, so it runs even when the result
        // was cancelled, as long as data is non-null. The contact id is taken as the text after
        // the last "/" of the returned Uri. A Uri ending in ".../contacts/42" gives 42; a
        // non-numeric tail makes parseLong throw, and the catch only prints the trace.
        if (requestCode == RingtoneSetting.REQUEST_CONTACT&&data!=null){
            final Uri contactData = data.getData();
            try {
                // TYPE_CONTACT is the type used when the contact flow starts.
                // mRingtonePath must already hold the file chosen then, either from the list
                // button or from the save dialog.
                Uri uri = RingtoneSetting.insertDatabase(this,RingtoneSetting.TYPE_CONTACT,mRingtonePath);
                RingtoneSetting.handleRingtonePicked(SystemLibraryActivity.this, uri,
                        Long.parseLong(contactData.toString().substring(contactData.toString().lastIndexOf("/")+1, contactData.toString().length())));
                Toast.makeText(this, getString(R.string.custom_set_success), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only RESULT_OK results reach the base class's handling. Cancelled results stop here.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    private void hideOtherExpandView(int currentPos){
        // The child count is refreshed because rows may have been laid out since the last scroll
        // callback.
        mVisibleItemCount = lstView.getChildCount();

        // Acts only when the last expanded row, currentViewPos, lies in the visible range. With
        // first visible 10 and 6 children, positions 10 to 15 count, and 16 does not.
        if (!(currentViewPos < mFirstVisibleItem || currentViewPos >= mFirstVisibleItem + mVisibleItemCount))
        {
            View vw=null;
            Music info=null;
            int firstVisible=mFirstVisibleItem;
            // Child i of the ListView shows adapter position firstVisible+i, so each visible row
            // other than currentPos is checked.
            for (int i=0;i<mVisibleItemCount;i++)
            {
                if ((firstVisible+i)!=currentPos)
                {
                    info= (Music) mAdapter.getItem(firstVisible+i);
                    if (info!=null&&info.bExpandMode)
                    {
                        vw = lstView.getChildAt(i);
                        if (vw == null) {
                            continue;
                        }
                        else
                        {
                            View tmpFooter=vw.findViewById(R.id.footer);
                            // The flag flips to false before the animation, so the footer animates
                            // closed.
                            info.bExpandMode=!info.bExpandMode;
                            tmpFooter.startAnimation(new ViewExpandAnimation(tmpFooter,500,info.bExpandMode));
                        }
                    }
                }
            }
        }
    }
    private void expandView(int pos,ViewHolder viewHolder){
        Music info= (Music) mAdapter.getItem(pos);
        if (info!=null)
        {
            View footer=viewHolder.footer;
            // Order matters here. Visible rows are animated closed while their flags are still
            // true, and only then does updateListExpand clear the rest. In the other order, no
            // visible row would still be marked expanded, and nothing would animate.
            hideOtherExpandView(pos);//因为只允许一条是选中状态
            updateListExpand(pos);//从第0条开始，当前条不需要更新状态
            // Toggling means a second tap on the same row's expand button collapses it.
            info.bExpandMode=!info.bExpandMode;
            footer.startAnimation(new ViewExpandAnimation(footer,500,info.bExpandMode));
            // Recorded so the next call can tell whether the expanded row is still on screen.
            currentViewPos=pos;
        }
    }
    /**
     * The loop runs over the adapter's rows, which after a search filter are fewer than musicList.
     */
    public void updateListExpand(int excludeCurrentPos) {
        int size=mAdapter.getCount();
        Music info=null;
        for (int i=0;i<size;i++)
        {
            if (i!=excludeCurrentPos)
            {
                info= (Music) mAdapter.getItem(i);
                // Rows that are off screen only lose the flag. getView hides their footer when
                // they are next bound.
                info.bExpandMode=false;
            }
        }
    }
    @Override
    protected void startRingdroidEditor(String filename) {
        try {
            // Supported files open in CutEditActivity through an explicit class name, ACTION_EDIT
            // and the file as Uri, and the result comes back under REQUEST_CODE_EDIT.
            if (RingUtil.isSupportFormat(filename))
            {
                Intent intent = new Intent(Intent.ACTION_EDIT,Uri.parse(filename));
                intent.putExtra("was_get_content_intent", false);
                intent.setClassName("com.quatetia.baby","com.quatetia.baby.CutEditActivity");
                startActivityForResult(intent, RingtoneApp.REQUEST_CODE_EDIT);
            }
            else
            {
                // Otherwise the user is asked whether to use the file as it is. Cancel closes the
                // dialog and does nothing else.
                new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alteout))
                .setMessage(getResources().getString(R.string.bad_extension_error)).setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getResources().getString(R.string.make_default_ringtone_button),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The path is stored first, because the save dialog only returns a Message
                        // to handler, and handleMessage reads the file from outPath.
                        outPath=filename;
                        // The Message is bound to handler, so the choice made in SaveActionDialog
                        // is delivered to handleMessage with the button id in arg1.
                        Message message = Message.obtain(handler);
                        SaveActionDialog dlog=new SaveActionDialog(SystemLibraryActivity.this, message);
                        dlog.show();
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void mediaPlayerInPosition(int pos,View btnTitle,View mainFrame3,View tv_ringtime,SeekBar seekBar) {
        Music ring = (Music) getElement(pos);
        if (ring == null) return;

        // Visible rows that show play controls are reset first, then the player is cleared, then
        // every other item's mState is set to 0, so only this row stays marked as playing.
        hideOtherPlayView(pos);
        RingPlayer.getShareRingPlayer().clear();
        updateListPlayMode(pos);
        // mState 1 makes getView draw this row with the pause icon.
        ring.mState=1;
        // The animations and visibility calls run before the null check below. A null btnTitle or
        // mainFrame3 would fail here, so in practice that check never guards anything.
        btnTitle.startAnimation(animation_display);
        mainFrame3.startAnimation(animation_display);
        tv_ringtime.setVisibility(View.GONE);
        tv_ringtime.startAnimation(animation_hide);
        btnTitle.setVisibility(View.VISIBLE);
        mainFrame3.setVisibility(View.VISIBLE);

        if (btnTitle!=null&&mainFrame3!=null)
        {
            btnTitle.setBackgroundResource(R.drawable.btn_pause);
            RingPlayer.getShareRingPlayer().setPlayFile(ring.getUrl());
            // Playback always starts from the beginning, and the stored progress is reset to
            // match.
            RingPlayer.getShareRingPlayer().startPlayback(0.0f);
            currentPlayProgress=0;
        }
        // The row, its seek bar and its title button are recorded so updateSeekBar and getView can
        // find the playing row's views later.
        currentPlayViewPos=pos;
        currentPlaySeekBar=seekBar;
        currentBtnTitle=btnTitle;
        updateSeekBar();
    }
    private void hideOtherPlayView(int pos){
        mVisibleItemCount = lstView.getChildCount();
        // Skips everything when the playing row is off screen. After initParam currentPlayViewPos
        // is -1, which is below any mFirstVisibleItem, so nothing is reset.
        if (!((currentPlayViewPos < mFirstVisibleItem || currentPlayViewPos >= mFirstVisibleItem + mVisibleItemCount)))
        {
            View vw=null;
            Music otherRing=null;
            int firstVisible=mFirstVisibleItem;
            for (int i=0;i<mVisibleItemCount;i++)
            {
                if ((firstVisible+i)!=pos)
                {
                    // getElement returns null for positions past the end, so a short list does not
                    // fail here.
                    otherRing=(Music) getElement((firstVisible+i));
                    if (otherRing!=null&&otherRing.mState!=0)
                    {
                        vw=lstView.getChildAt(i);
                        if (vw == null) {
                            continue;
                        }
                        else
                        {
                            // The row goes back to its idle look: play controls hidden, duration
                            // text shown and seek bar at 0.
                            otherRing.mState=0;
                            View mbtnTitle=vw.findViewById(R.id.btn_title);
                            View mmain_frame3=vw.findViewById(R.id.main_frame3);

                            mbtnTitle.setVisibility(View.GONE);
                            mmain_frame3.setVisibility(View.GONE);

                            mbtnTitle.startAnimation(animation_hide);
                            mmain_frame3.startAnimation(animation_hide);

                            View mtv_ringtime=vw.findViewById(R.id.tv_ringtime);
                            mtv_ringtime.setVisibility(View.VISIBLE);
                            mtv_ringtime.startAnimation(animation_display);

                            SeekBar mSeekBar=(SeekBar) mmain_frame3.findViewById(R.id.play_seek_bar);
                            mSeekBar.setProgress(0);
                        }
                    }
                }
            }
        }
    }
    /**
     * @param excludeCurrentPos 表示当前位置不需要更新状态
     */
    public void updateListPlayMode(int excludeCurrentPos) {
        Music tmpRing=null;
        // Covers every row, including those off screen that hideOtherPlayView does not reach.
        for (int i=0;i<mAdapter.getCount();i++)
        {
            if (i!=excludeCurrentPos)
            {
                tmpRing= (Music) mAdapter.getItem(i);
                tmpRing.mState=0;
            }
        }
    }
    /**
     * The list it shows may be musicList itself or a filtered copy from filterData. Registering as
     * scroll listener keeps mFirstVisibleItem and mVisibleItemCount current, and the hide methods
     * use them to map child views to positions.
     */
    public class RingInfoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private ListView baseListView;
        List<Music> list;
        public RingInfoAdapter(ListView lstView,List<Music> list) {
            baseListView=lstView;
            baseListView.setOnScrollListener(this);
            this.list = list;
        }
        /** 更新列表事件 */
        public void updateListView(List<Music> list) {
            this.list = list;
            // notifyDataSetChanged makes the ListView rebind its rows from the new list.
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // A null list counts as empty and gives 0 rows.
            return list==null?0:list.size();
        }

        @Override
        public Object getItem(int position) {
            // The position must be within range, since list.get throws otherwise.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        private ViewHolder holder;
        /**
         * One instance is made per button at each bind, so the position and holder it holds are
         * those of the row as it was last bound.
         */
        class buttonListener implements View.OnClickListener {
            private ViewHolder viewHolder;
            private int position;
            public buttonListener(ViewHolder vh,int pos){
                this.viewHolder=vh;
                this.position=pos;
            }
            @Override
            public void onClick(View view) {
                // The tag set in getView picks the action: TAG_EXPAND toggles the expand footer,
                // TAG_PLAY play/pause, TAG_CALL call ringtone, TAG_SMS notification, TAG_CONTACT
                // per-contact ringtone, TAG_ALARM alarm.
                int index=Integer.valueOf(view.getTag().toString());
                Music msc=list.get(position);
                switch (index) {
                    case TAG_EXPAND:
                        expandView(position,viewHolder);
                        break;
                    case TAG_PLAY:
                        playerClick(position,viewHolder.btn_title,viewHolder.main_frame3,viewHolder.play_seek_bar);
                        break;
                    case TAG_CALL:
                        if (msc != null) {
                            // The toast reports whether setRingtone returned true.
                            if(RingtoneSetting.setRingtone(SystemLibraryActivity.this, RingtoneManager.TYPE_RINGTONE, msc.getUrl())){
                                Toast.makeText(SystemLibraryActivity.this, getString(R.string.call_set_success), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(SystemLibraryActivity.this, getString(R.string.call_set_error), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case TAG_SMS:
                        if (msc != null) {
                            if(RingtoneSetting.setRingtone(SystemLibraryActivity.this, RingtoneManager.TYPE_NOTIFICATION, msc.getUrl())){
                                Toast.makeText(SystemLibraryActivity.this, getString(R.string.notification_set_success), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(SystemLibraryActivity.this, getString(R.string.notification_set_error), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case TAG_CONTACT:
                        if (msc != null) {
                            // The path is stored before the contact pick starts. onActivityResult
                            // for REQUEST_CONTACT reads it to insert and assign the ringtone.
                            mRingtonePath=msc.getUrl();
                            RingtoneSetting.setRingtone(SystemLibraryActivity.this, RingtoneSetting.TYPE_CONTACT, msc.getUrl());
                        }
                        break;
                    case TAG_ALARM:
                        if (msc != null) {
                            if(RingtoneSetting.setRingtone(SystemLibraryActivity.this, RingtoneManager.TYPE_ALARM, msc.getUrl())){
                                Toast.makeText(SystemLibraryActivity.this, getString(R.string.alarm_set_success), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(SystemLibraryActivity.this, getString(R.string.alarm_set_error), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and caches its child views in a ViewHolder stored as
            // the view's tag. A recycled row takes that holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SystemLibraryActivity.this).inflate(R.layout.new_rm_list_item2, null);
                holder.img_title=(ImageView) convertView.findViewById(R.id.img_title);
                holder.btn_title =(Button) convertView.findViewById(R.id.btn_title);
                holder.btn_tool =(Button) convertView.findViewById(R.id.btn_tool);
                holder.tv_ringname = (TextView) convertView.findViewById(R.id.tv_ringname);
                holder.tv_ringtime = (TextView) convertView.findViewById(R.id.tv_ringtime);
                holder.tv_totaltime=(TextView) convertView.findViewById(R.id.tv_totaltime);
                holder.play_seek_bar=(SeekBar) convertView.findViewById(R.id.play_seek_bar);
                holder.btnCall=(ImageView) convertView.findViewById(R.id.btnCall);
                holder.btnSms=(ImageView) convertView.findViewById(R.id.btnSms);
                holder.btnContact=(ImageView) convertView.findViewById(R.id.btnContact);
                holder.btnAlarm=(ImageView) convertView.findViewById(R.id.btnAlarm);
                holder.main_frame3=(LinearLayout) convertView.findViewById(R.id.main_frame3);
                holder.footer=(RelativeLayout) convertView.findViewById(R.id.footer);

                // All seek bars share the same maximum, so currentPlayProgress means the same on
                // any row.
                holder.play_seek_bar.setMax(SEEK_BAR_MAX);

                // 按钮标签，点击时据此区分操作
                holder.btn_tool.setTag(TAG_EXPAND);
                holder.btn_title.setTag(TAG_PLAY);

                holder.btnCall.setTag(TAG_CALL);
                holder.btnSms.setTag(TAG_SMS);
                holder.btnContact.setTag(TAG_CONTACT);
                holder.btnAlarm.setTag(TAG_ALARM);

                holder.play_seek_bar.setMax(SEEK_BAR_MAX);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Music msc=list.get(position);
            if (msc != null) {
                // Listeners are rebuilt on every bind because a recycled view may now show a
                // different position.
                holder.btn_title.setOnClickListener(new buttonListener(holder,position));
                holder.btn_tool.setOnClickListener(new buttonListener(holder,position));

                holder.btnCall.setOnClickListener(new buttonListener(holder,position));
                holder.btnSms.setOnClickListener(new buttonListener(holder,position));
                holder.btnContact.setOnClickListener(new buttonListener(holder,position));
                holder.btnAlarm.setOnClickListener(new buttonListener(holder,position));


                String message=msc.getName();
                // Underscores show as spaces, so "Morning_Bell" displays as "Morning Bell".
                holder.tv_ringname.setText(message.replace("_"," "));
                // The cast applies before the division. 185000 becomes 185 before formatting.
                String timeStamp=RingtoneApp.getCurPlayerDurationFormat((int)msc.getTime()/1000);
                // The collapsed row shows duration and file size. The play controls show duration
                // only.
                holder.tv_ringtime.setText(timeStamp + "  "+ OtherUtil.FormatFileSize(msc.getSize()));
                holder.tv_totaltime.setText(timeStamp);
                holder.play_seek_bar.setOnSeekBarChangeListener(mSeekBarChangeListener);

                // The playing row gets its controls back, and the current seek bar and title
                // button are re-pointed at this view, since the view they pointed to may now show
                // another row.
                if (currentPlayViewPos==position)
                {
                    holder.main_frame3.setVisibility(View.VISIBLE);
                    holder.btn_title.setVisibility(View.VISIBLE);
                    holder.tv_ringtime.setVisibility(View.GONE);
                    if (msc.mState==1)
                    {
                        holder.btn_title.setBackgroundResource(R.drawable.btn_pause);
                    }
                    else
                    {
                        holder.btn_title.setBackgroundResource(R.drawable.btn_play);
                    }
                    holder.play_seek_bar.setProgress(currentPlayProgress);
                    currentPlaySeekBar=holder.play_seek_bar;
                    currentBtnTitle=holder.btn_title;
                    // When nothing is playing, the row's file is loaded into the player, so a
                    // later play starts with this item.
                    if (RingPlayer.getShareRingPlayer().state()!=RingPlayer.PLAYING_STATE)
                    {
                        RingPlayer.getShareRingPlayer().setPlayFile(msc.getUrl());
                    }
                }
                else
                {
                    // Every other row is bound in its idle state, which undoes what a recycled
                    // view showed before.
                    holder.play_seek_bar.setProgress(0);
                    holder.main_frame3.setVisibility(View.GONE);
                    holder.btn_title.setVisibility(View.GONE);
                    holder.tv_ringtime.setVisibility(View.VISIBLE);
                }
                // Collapsed rows hide the footer at once. Expanded rows run the expand animation
                // again on each bind.
                if (!msc.bExpandMode)
                {
                    holder.footer.setVisibility(View.GONE);
                }
                else
                {
                    holder.footer.startAnimation(new ViewExpandAnimation(holder.footer,500,msc.bExpandMode));
                }
            }
            return convertView;
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Stored on the activity, where hideOtherExpandView and hideOtherPlayView use it to
            // turn child indexes into adapter positions.
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
    /**
     * Cached child views of one row, kept as the row view's tag so getView does not look them up
     * again.
     */
    public final class ViewHolder {
        public ImageView img_title,btnCall,btnSms,btnAlarm,btnContact;
        public TextView tv_totaltime,tv_ringtime,tv_ringname;
        public Button btn_title,btn_tool;
        public SeekBar play_seek_bar;
        public RelativeLayout footer;
        public LinearLayout main_frame3;
    }
    /** 处理保存选项对话框中选择的铃声设置 */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            // arg1 carries the id of the button chosen in the save dialog.
            int actionId = response.arg1;

            // Ids outside the four cases fall through with no effect.
            switch (actionId) {
                // Each case applies the same setting as the matching row button, but to outPath,
                // with the same success or error toasts.
                case R.id.button_make_default:
                    if(RingtoneSetting.setRingtone(
                            SystemLibraryActivity.this,RingtoneManager.TYPE_RINGTONE,outPath)){
                        Toast.makeText(SystemLibraryActivity.this, getString(R.string.call_set_success), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(SystemLibraryActivity.this, getString(R.string.call_set_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.button_choose_contact:
                    {
                        // This starts the same contact flow as the list's TAG_CONTACT action.
                        // mRingtonePath is set for onActivityResult's REQUEST_CONTACT.
                        mRingtonePath=outPath;
                        RingtoneSetting.setRingtone(SystemLibraryActivity.this, RingtoneSetting.TYPE_CONTACT, outPath);
                    }
                    break;
                case R.id.button_choose_notication:
                    if(RingtoneSetting.setRingtone(
                            SystemLibraryActivity.this,RingtoneManager.TYPE_NOTIFICATION,outPath)){
                        Toast.makeText(SystemLibraryActivity.this, getString(R.string.notification_set_success), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(SystemLibraryActivity.this, getString(R.string.notification_set_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.button_choose_alarm:
                    if(RingtoneSetting.setRingtone(
                            SystemLibraryActivity.this, RingtoneManager.TYPE_ALARM,outPath)){
                        Toast.makeText(SystemLibraryActivity.this, getString(R.string.alarm_set_success), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(SystemLibraryActivity.this, getString(R.string.alarm_set_error), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

}
