/*
 * Turns raw byte counts and second counts into short display strings: a transfer speed, a file
 * size, and a colon-separated duration.
 */
package com.quatetia.baby.util;

import java.text.DecimalFormat;

public class OtherUtil 
{
	public static String FormatSpeed(long speedInBytePerSec)
	{
	    long iSpeed = speedInBytePerSec;
	    String strSpeed;
	    if (iSpeed < 1024) 
	    	strSpeed = iSpeed + "B/s";
	    else if (iSpeed < 1024 * 1024) 
	    {
	    	// Integer division drops the remainder, so 1536 gives "1KB/s" rather than "1.5KB/s".
	    	iSpeed /= 1024;
	    	strSpeed = iSpeed + "KB/s";
	    }
	    else {
	    	DecimalFormat formatter = new DecimalFormat("0.00");
	    	// From one mebibyte up, two decimals are kept, so 1572864 gives "1.50MB/s".
	    	double fSpeed = iSpeed / (1024.0 * 1024.0);
	    	strSpeed = formatter.format(fSpeed) + "MB/s";
	    }

	    return strSpeed;
	}
	
	public static String FormatFileSize(long fileSizeInByte)
	{
		long iSize = fileSizeInByte;
		DecimalFormat formatter = new DecimalFormat("0.00");
	    String strSize;
	    if (iSize < 1024) 
	    	strSize = iSize + "B";
	    else if (iSize < 1024 * 1024) 
	    {
	    	iSize /= 1024;
	    	strSize = iSize + "KB";
	    }
	    else {
	    	// 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so this comparison
	    	// does not overflow.
	    	if (iSize < 1024 * 1024 * 1024)
	    	{
	    		double fSpeed = iSize / (1024.0 * 1024.0);
	    		strSize = formatter.format(fSpeed) + "MB";
	    	}
	    	else
	    	{
	    		double fSpeed = iSize / (1024.0 * 1024.0 * 1024.0);
	    		strSize = formatter.format(fSpeed) + "GB";
	    	}
	    }
	    return strSize;
	}
	
	public static  String FormatDuration(int iDuration)
	{
		int iHour = iDuration / 3600;
		int iMinute = (iDuration % 3600) / 60;
		int iSecond = iDuration % 60;
		String strDuration;
		if (iHour > 0)
		{
			// Parts are not zero-padded, so 3725 seconds gives "1:2:5" and 65 seconds gives "1:5".
			strDuration = iHour + ":" + iMinute + ":" + iSecond;
		}
		else
		{
			strDuration = iMinute + ":" + iSecond;
		}
		return strDuration;
	}
}
