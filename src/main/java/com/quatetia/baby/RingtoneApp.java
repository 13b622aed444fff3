/*
 * Application subclass whose onCreate stores the running instance so static helpers can reach
 * assets, system services and preferences without a Context. It holds run counters in the "MyRing"
 * preferences file and builds the folder paths under RingUtil.getSubFolder(). It copies the
 * RingInfo entry out of an asset zip and copies files only when the target is absent. It also
 * builds loading dialogs and formats second counts as mm:ss. Helpers that call getInstance() need
 * onCreate to have run first.
 */
package com.quatetia.baby;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetia.baby.util.PreferenceUtil;
import com.quatetia.baby.util.RingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class RingtoneApp extends Application {
    public static final int REQUEST_CODE_EDIT = 1;
    public static final int PAGING_FINISH = 1101;
    public static boolean WasGetContentIntent = false;
    public static final String SP_NAME = "MyRing";
    public static final String SP_RUN_KEY = "SP_RUN_KEY";
    public static final String SP_CLICK_KEY = "SP_CLICK_KEY";

    public static final String BaseUrlMarker = "BaseUrlMarker";
    public static final String ClassNameMarker = "ClassNameMarker";

    public static int getAppRunNum() {
        return getAppRunNum(SP_RUN_KEY);
    }

    /**
     * Reads the int stored under typeKey in the "MyRing" preferences file. SP_RUN_KEY and
     * SP_CLICK_KEY are the two keys defined here.
     */
    public static int getAppRunNum(String typeKey) {
    	return PreferenceUtil.getInt(getInstance(), RingtoneApp.SP_NAME, typeKey);
    }

    public static void setAppRunNum(int value) {
        setAppRunNum(SP_RUN_KEY, value);
    }

    /**
     * Writes to the same file and key that getAppRunNum(String) reads, so the two always pair up.
     */
    public static void setAppRunNum(String typeKey, int value) {
        PreferenceUtil.putInt(getInstance(), RingtoneApp.SP_NAME, typeKey, value);
    }
    
    private SharedPreferences getPreference(Context mContext,String strName) {

		return mContext.getSharedPreferences(strName, MODE_PRIVATE);
	}

    public static final String RingInfoFileName = "RingInfo.tif";
    public static final String RingInfoZipName = "RingInfo.zip";
    
    /**
     * Runs only when the target file is missing, so a complete earlier extraction is never
     * overwritten. It scans every zip entry and copies each non-directory entry whose name
     * contains "RingInfo.tif" to getRingInfoCfgPath(). The ring_local folder must already exist,
     * so call initRingtoneFolder() first. Otherwise createNewFile throws, and the catch removes
     * any partial file.
     */
    public static void unZipRingInfo() {
    	String savePath = getRingInfoCfgPath();
    	Log.e("test", "unZipRingInfo savePath = " + savePath);
    	File infoFile = new File(savePath);
    	if (!infoFile.exists()) {
	    	try {
	    		ZipArchiveInputStream zin = new ZipArchiveInputStream(getInstance().getAssets().open(RingInfoZipName));
	    		ArchiveEntry entry = zin.getNextEntry();
	    		byte[] buffer = new byte[409600];
	    		int numread;
	    		while (entry != null) {
	    			if (entry.isDirectory() == false) {
	    				String temp = entry.getName();
	    				
	    				if (temp.indexOf(RingInfoFileName) != -1) {
		    				File tmpFile = new File(savePath);
		    				// Rechecked for each matching entry, so only the first match is
		    				// written and any later ones are skipped.
		    				if (!tmpFile.exists()) {
			                   	tmpFile.createNewFile();
			                   	FileOutputStream FOut = new FileOutputStream(tmpFile);
			    				
			    				try {
				    				// zin.read returns only the bytes of the current entry and
				    				// returns -1 at its end. The loop therefore stops at the entry
				    				// boundary, not at the end of the archive.
				    				while ((numread = zin.read(buffer)) > 0)
				    				{
				    					FOut.write(buffer, 0, numread);   
				    				}
			    				} finally {
			    					FOut.close();
			    				}
		    				}
	    				}
	    			}
	    			entry = zin.getNextEntry();
	    		}
	    		zin.close();
	    	} catch (IOException e) {
				e.printStackTrace();
				// A part-written copy would stop every later extraction.
				infoFile.delete();
			}
    	}
    }
    
    /**
     * Resolves to RingUtil.getSubFolder() + "/ring_local/RingInfo.tif".
     */
    public static String getRingInfoCfgPath() {
    	return getLocalPath() + RingInfoFileName;
    }

    public static final String local_folder_name = "/ring_local/";
    public static final String record_folder_name = "/ring_record/";
    public static final String cut_folder_name = "/ring_cut/";
    public static final String down_folder_name = "/ring_down/";
    public static final String tmpSuffix = ".MyDraw_Ringtones";
    public static final String fav_name = "ring_fav";
    private final static String Tag = "RingtoneApp";

    public static String getLocalPath() {
        return RingUtil.getSubFolder() + local_folder_name;
    }

    public static String getRecordPath() {
        return RingUtil.getSubFolder() + record_folder_name;
    }

    public static String getCutPath() {
        return RingUtil.getSubFolder() + cut_folder_name;
    }

    public static String getDownPath() {
        return RingUtil.getSubFolder() + down_folder_name;
    }

    /**
     * mkdirs also creates missing parent folders, and it returns false without error when a folder
     * already exists. Its results are ignored, so repeated calls are harmless.
     */
    public static void initRingtoneFolder() {
        File f = new File(getLocalPath());
        f.mkdirs();
        f = new File(getRecordPath());
        f.mkdirs();
        f = new File(getCutPath());
        f.mkdirs();
        f = new File(getDownPath());
        f.mkdirs();
    }

    private static RingtoneApp mInstance;
    private static Vibrator vibrator = null;

    /**
     * Looked up once and then cached in the static field. Needs getInstance() to be non-null.
     */
    private static Vibrator getVibrator() {
        if (vibrator == null)
            vibrator = (Vibrator) getInstance().getSystemService(VIBRATOR_SERVICE);
        return vibrator;
    }

    /**
     * In Android's pattern format, the first value is a 150 ms wait and the second an 18 ms buzz.
     * A repeat index of -1 plays the pattern once.
     */
    public static void runVibrator() {
        long[] pattern = {150, 18};
        getVibrator().vibrate(pattern, -1);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every static helper that calls getInstance() depends on this assignment.
        mInstance = this;
    }

    public static RingtoneApp getInstance() {
        return mInstance;
    }

    /** show log information */
    public static void showLog(String str) {
        Log.e(Tag, str);
    }
    
	/**
	 * Inflates process_dialog, whose dialog_view must be a RelativeLayout for the cast to succeed.
	 * It then sets the tip text and wraps that view full-size in a dialog with the loading_dialog
	 * style and the AnimationDialog window animations. The caller must still show it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {  
		  
        LayoutInflater inflater = LayoutInflater.from(context);  
        View v = inflater.inflate(R.layout.process_dialog, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
          
        Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);
        loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(  
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  
        Window window = loadingDialog.getWindow();  
        window.setWindowAnimations(R.style.AnimationDialog);  
          
        return loadingDialog;  
  
	}
	
	/**
	 * The caller supplies the inflated view. Its dialog_view must be a LinearLayout, unlike the
	 * RelativeLayout required by createLoadingDialog(Context, String).
	 */
	public static Dialog createLoadingDialog(Context context,View v, String msg) {  
		  

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
          
        Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);
        loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(  
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  
        Window window = loadingDialog.getWindow();  
        window.setWindowAnimations(R.style.AnimationDialog);  
          
        return loadingDialog;  
  
	}

	/**
	 * Returns without copying when strDestFile already exists. It streams the source in 1024-byte
	 * chunks and flushes after each write. IOExceptions are printed and never rethrown, so the
	 * caller gets no signal of failure.
	 */
	public static void FileCopy(String strSrcFile, String strDestFile){
		Log.i("splash", "src="+strSrcFile+", dest="+strDestFile); 
		File file = new File(strDestFile); 
		if(!file.exists()) 
		{ 
			InputStream inputStream = null; 
			OutputStream outputStream = null; 
			BufferedInputStream bInputStream = null; 
			BufferedOutputStream bOutputStream = null; 
			try { 
				inputStream = new FileInputStream(strSrcFile); 
				bInputStream = new BufferedInputStream(inputStream); 
				outputStream = new FileOutputStream(strDestFile); 
				bOutputStream = new BufferedOutputStream(outputStream); 
				int iLen = 0; 
				byte[] btBuffer = new byte[1024]; 
				while(iLen != -1) 
				{ 
					iLen = bInputStream.read(btBuffer); 
					if(iLen == -1) break; 
					bOutputStream.write(btBuffer,0,iLen); 
					bOutputStream.flush(); 
				} 
			} catch (IOException e) { 
				e.printStackTrace(); 
				// A part-written copy would be taken as done by the next call.
				file.delete(); 
			} finally { 
				// Each stream is closed in its own try, so a failure closing one still lets the
				// others close.
				if(bInputStream != null) 
					try { 
						bInputStream.close(); 
					} catch (IOException e1) { 
						e1.printStackTrace(); 
					} 
				if(inputStream != null) 
					try { 
						inputStream.close(); 
					} catch (IOException e1) { 
						e1.printStackTrace(); 
					} 
				if(bOutputStream != null) 
					try { 
						bOutputStream.close(); 
					} catch (IOException e1) { 
						e1.printStackTrace(); 
					} 
				if(outputStream != null) 
					try { 
						outputStream.close(); 
					} catch (IOException e1) { 
						e1.printStackTrace(); 
					} 
			} 
		} 
	}
	
	/**
	 * Converts a count of seconds to "mm:ss". For example, 125 gives m = 2 and s = 5, which
	 * produce "02:05". Minutes are not capped: 6000 gives "100:00". An input of 0 returns "00:01".
	 */
	public static String getCurPlayerDurationFormat(int iDuration)
	{
		String strDur = "";
                String mm = "";
                String ss = "";
                int m      = 0;
                int s      = 0;
                if(iDuration == 0)
                {
                     strDur = "00:01";   // shortest displayed duration is one second
                     return strDur;
                }				

		try
		{
			m = iDuration / 60;
			if(m > 9)
			{
				mm = m + ":";
			}
			else
			{
				mm = "0" + m + ":";
			}						
			s = iDuration % 60;
			if (s > 9)
			{
				ss = "" + s;
			}
			else
			{
				ss = "0" + s;
			}			
			strDur = mm + ss ;                       
		}
		catch(IllegalStateException e)
		{}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strDur;
	}						
}
