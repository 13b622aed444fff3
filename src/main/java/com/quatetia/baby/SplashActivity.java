/*
 * Splash screen that counts launches, prepares storage folders and copies bundled assets to local
 * storage before opening the tab screen. onCreate sets up folders at once and then posts a
 * one-second delayed task on the main-thread handler. That task runs Initialization to completion
 * and then sends a message, and the handler reacts by starting TabDesignActivity and finishing the
 * splash. A ServerInfoAsyncTask starts alongside and is not waited for. Initialization compares
 * the stored package version with the installed versionName to decide whether top-level assets
 * overwrite earlier copies, while ringclass assets are copied only when missing.
 */
package com.quatetia.baby;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.quatetia.baby.asynctask.ServerInfoAsyncTask;
import com.quatetia.baby.recommended.NewReObjectList;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity {
	private Thread thread;
	private Handler handler;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.start_splash);
		
		// Must run first: it sets the sub-folder path that Initialization and the asset copies
		// read later.
		initFolder(); // 初始化目录
		// The counter is raised on every creation of this activity, so a recreated splash also
		// counts as a run.
		int num = RingtoneApp.getAppRunNum();
		num++;
		RingtoneApp.setAppRunNum(num);
		Log.e("test", "app run num = " + num);
		// Created on the main thread, so it uses the main looper; any message, whatever its
		// content, opens the tabs and finishes the splash so Back cannot return here.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Intent intent = new Intent(SplashActivity.this,
						TabDesignActivity.class);
				startActivity(intent);
				finish();
			}
		};
		// After 1000 ms the runnable runs on the main thread, and the message is sent only after
		// Initialization returns, so the tab screen opens once copying is done.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 进行初始化操作
				Initialization();
				handler.sendEmptyMessage(0);
			}
		}, 1000);
		
		ServerInfoAsyncTask serverInfoTask = new ServerInfoAsyncTask();
		String[] params = null;
		serverInfoTask.execute(params);
	}
	
	/***
	 * 运用系统应用的方法扫描文件
	 * @param phone --  手机文件目录如 /mnt/sdcard/media0/Log_001/1/
	 */
	public void fileScan(String phone ){
		Uri data = Uri.parse("file://" + phone);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
	
	/*** 初始化文件夹 */
	private void initFolder() {
		// Order matters: the sub-folder must be set before the later calls read
		// RingUtil.getSubFolder().
		RingUtil.setSubFolder(getPackageName());
		RingtoneApp.initRingtoneFolder();
		RingClassDataSet.initFolder(RingUtil.getSubFolder() + "/");
		NewReObjectList.initFolder(RingUtil.getSubFolder() + "/");
	}

	/**
	 * 更新广告内容并从Asset解压默认分类
	 */
	private void Initialization() {
		// 从Asset中解压默认资源到SD卡中
		RingtoneApp.unZipRingInfo();
		// 升级广告
		NewReObjectList.InitADInfo();
		// 下面是检测包更新情况并解压资源文件
		String strDir = RingtoneApp.getLocalPath();
		try {
			RingClassDataSet ringset = RingClassDataSet.getShareObject();
			// Stays empty if the version lookup throws.
			String pkgVersion = "";
			try {
				pkgVersion = RingtoneApp.getInstance().getPackageManager().getPackageInfo(
						RingtoneApp.getInstance().getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
			// A case-insensitive mismatch, e.g. stored "1.0" and installed "1.1", sets
			// updateStatus so top-level assets overwrite older copies; an empty lookup result
			// differs from any non-empty stored version.
			if (!ringset.pkgVersion.equalsIgnoreCase(pkgVersion)) {
				ringset.updateStatus = true;
				ringset.pkgVersion = pkgVersion;
			} else
				ringset.updateStatus = false;
			File file = new File(strDir);
			file.mkdirs();

			// Lists top-level asset entries; folder names without a dot, such as ringclass, are
			// skipped by copyImageToSd.
			String[] fsubFiles = RingtoneApp.getInstance().getAssets().list("");
			for (int iIndex = 0; iIndex < fsubFiles.length; iIndex++) {
				copyImageToSd(fsubFiles[iIndex], strDir, ringset.updateStatus, "");
			}

			String[] ringclassFiles = RingtoneApp.getInstance().getAssets().list("ringclass");
			// Ringclass assets go under ring_info and are never overwritten, so existing copies
			// stay.
			String saveFolder = RingUtil.getSubFolder() + "/ring_info/";
			for (int iIndex = 0; iIndex < ringclassFiles.length; iIndex++) {
				copyImageToSd(ringclassFiles[iIndex], saveFolder, false, "ringclass/");
			}
			// Saving with the new version means the next launch sees no mismatch and skips
			// overwriting; an earlier exception skips this save.
			ringset.updateStatus = false;
			RingClassDataSet.SaveObjectData(ringset, "ring_info");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * @param fileName:拷贝的文件名
	 * @param targetFolder:存放目录
	 * @param isCover是否覆盖
	 */
	public void copyImageToSd(String fileName, String targetFolder, boolean isCover, String asFolder) {
		// Only names containing a dot are treated as files; others are ignored.
		if (fileName.indexOf(".") != -1) {
			AssetManager assets = RingtoneApp.getInstance().getAssets();
			Log.e("test", "fileName = " + fileName + " targetFolder = " + targetFolder);
			String strFileDest = targetFolder + fileName;
			InputStream in = null;
			OutputStream out = null;
			// When overwriting, the old copy is removed first.
			if (isCover) {
				try {
					if (new File(strFileDest).exists()) {
						new File(strFileDest).delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Copies when the target is missing or overwriting is requested.
			if (!new File(strFileDest).exists() || isCover) {
				try {
					in = assets.open(asFolder + fileName);
					out = new FileOutputStream(strFileDest);
					// Streams in 1 KB chunks until read returns zero or less.
					byte[] buff = new byte[1024];
					int len = 0;
					while ((len = in.read(buff)) > 0) {
						out.write(buff, 0, len);
					}
					// 通知文件扫描
					fileScan( strFileDest );
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null)
							out.close();
						if (in != null)
							in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/** 重写按下的方法，如果stop了，就删掉这个线程 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash cannot be dismissed while it waits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (thread != null) {
				thread.stop();				
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
