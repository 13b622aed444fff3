/*
 * Serializable description of one ring track, with playback and UI flags.
 */
package com.quatetia.baby.util;

import java.io.Serializable;

public class RingInfo implements Serializable
{
	public int mState = 0; //音频文件状态 0得到播放地址 1正在播放
	public int iDuration = 0;
	public Boolean bNormal = false; //标示是否为正常模式 true 编辑模式下没有被选中 false 编辑模式下被选中
	public Boolean bExpandMode = false;
	
	
	public String strTitle;
	public String strDir;
	public String strImgIcon;
	public String className = "";
	public String ringUrl;
	public  long lFilesize;
	
	/**
	 * Resets only the playback and UI flags; track data such as title, URL and size stays.
	 */
	public void clearState()
	{
		mState = 0;
		bNormal = false;
		bExpandMode = false;
	}
}
