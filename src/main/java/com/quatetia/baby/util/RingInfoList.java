/*
 * Serializable list of ring tracks for one category, with a timestamp used to decide whether to
 * refresh. Entries are matched by title and folder, and adding a matching track a second time
 * removes it.
 */
package com.quatetia.baby.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class RingInfoList implements Serializable
{
	public String className = "";
	public String ringClassUrl = "";
	public boolean downStatus = false;
	public ArrayList<RingInfo> ringInfoList = new ArrayList<RingInfo>();
	public String last_update_date = "2013-12-05 11:11:11";

	/**
	 * 36000000 ms is 10 hours, the same interval RingClassList uses.
	 */
	private static final int updateSpace = 36000000;
	public RingInfoList(String name) {
		this.className = name;
	}
	
	public void setUpdateDate()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		last_update_date = formatter.format(System.currentTimeMillis());
	}
	
	public boolean isUpdate()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currDate = formatter.format(System.currentTimeMillis());
		try
		{
	        // Multiplying by 1L makes the divisor long; both dates pass through the formatter, so
	        // they compare at whole-second precision.
	        long diff = (formatter.parse(currDate).getTime() - formatter.parse(this.last_update_date).getTime()) / (updateSpace*1L);
	        if (Math.abs(diff) >= 1L)
	        	return true;
		} catch (Exception ex){ex.printStackTrace();}
	    return false;
	}
	
	/**
	 * Returns the index of the first entry whose title and folder both equal the given ones
	 * ignoring case, or -1; list entries need a non-null strTitle and strDir.
	 */
	public int Contains(RingInfo info)
	{
		int iPos = -1;
		for (int i = 0; i < ringInfoList.size(); i++)
		{
			if ((ringInfoList.get(i)).strTitle.equalsIgnoreCase(info.strTitle))
			{
				if ((ringInfoList.get(i)).strDir.equalsIgnoreCase(info.strDir))
				{
					iPos = i;
					break;
				}
			}
		}
		return iPos;
	}
	
	/**
	 * Works as a toggle: a new track is appended and true is returned, while a matching one is
	 * removed and false is returned, so two calls with the same track leave the list unchanged.
	 */
	public boolean addRingInfo(final RingInfo ringInfo)
	{
		boolean state = false;
		int iPos = Contains(ringInfo);
		if (iPos == -1)
		{
			this.ringInfoList.add(ringInfo);
			state = true;
		}
		else
		{
			this.ringInfoList.remove(iPos);
		}
		return state;
	}
}
