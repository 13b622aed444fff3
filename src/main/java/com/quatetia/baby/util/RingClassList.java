/*
 * Holds one ring category and its list of entries, plus a timestamp string. isUpdate uses that
 * timestamp to report whether ten hours or more separate now from the last setUpdateDate call.
 */
package com.quatetia.baby.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 铃声类的信息
 *
 */
@SuppressWarnings("serial")
public class RingClassList implements Serializable {
	public String className = "";//铃声的类名
	public String ringClassUrl = "";//铃声类的图片Url路径
	public boolean downStatus = false;//下载解析状态
	public ArrayList<RingClass> ringInfoList = new ArrayList<RingClass>();//铃声类的列表
	public String last_update_date = "2013-12-05 11:11:11";//最后更新时间
	/**
	 * 36000000 ms is 10 hours.
	 */
	private static final int updateSpace = 36000000;
	public RingClassList(String name){
		this.className = name;
	}
	public void setUpdateDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long curTime = System.currentTimeMillis();
		// The pattern has no milliseconds, so the stored time is cut to whole seconds.
		last_update_date = formatter.format(curTime);
	}
	public boolean isUpdate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long curTime = System.currentTimeMillis();
		String firstDate = formatter.format(curTime);
		try{
			Date d1=formatter.parse(firstDate);

	        Date d2=formatter.parse(last_update_date);

	        // For example, a last update 10 hours ago gives 1 and returns true, while 9h59m gives
	        // 0 and returns false; abs makes a date in the future count as well.
	        long diff=((d1.getTime()-d2.getTime())/updateSpace);  //计算间隔时间
	        if(Math.abs(diff)>=1)
	        	return true;			
		}
		catch(Exception ex){ex.printStackTrace();}
		// Also reached when last_update_date cannot be parsed, so a malformed date never triggers
		// an update.
		return false;
	}
}
