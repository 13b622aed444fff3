/*
 * Keeps serialized ring data both on disk, in a folder under a caller-given root, and in a static
 * in-memory map keyed by file name. initFolder has to run first, because every read and save
 * resolves files against saveDirPath. The typed getters check the map, then fall back to reading
 * the file of the same name and cache what they load. Every static method is synchronized on the
 * class, so these steps do not interleave.
 */
package com.quatetia.baby.util;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class RingClassDataSet implements Serializable
{
	public final static String save_folder_name = "ring_info";

	private static final long serialVersionUID = 5294390980184920528L;
	/**
	 * Cleared by initFolder so that the next getShareObject loads from the newly chosen folder.
	 */
	static RingClassDataSet shareRingClassDataSet = null;
	
	public static String saveDirPath = "";
	
	static HashMap<String,Object> dataObjectList = new HashMap<String, Object>();

	public String pkgVersion = "";
	
	public boolean updateStatus = true;
	
	public synchronized static void initFolder(String rootPath)
	{
		String fileTemp = rootPath;
		
		// Appends a separator if needed, so a root of "/data/app" yields "/data/app/ring_info".
		if( !fileTemp.endsWith(File.separator) )
			fileTemp += File.separator;
		
		saveDirPath = fileTemp+save_folder_name;
		File file = new File(saveDirPath);
		// Creates any missing parent directories as well; an existing folder is left as it is.
		file.mkdirs();

		shareRingClassDataSet = null;
	}
	
	public synchronized static RingClassDataSet getShareObject()
	{
		if( shareRingClassDataSet == null )
		{
			try{
			// The shared object lives in a file named like the folder itself, ring_info inside
			// ring_info.
			Object obj = SerializableUtil.ReadObject(saveDirPath, save_folder_name);
			if( obj != null )
				shareRingClassDataSet = (RingClassDataSet)obj;
			}catch(Exception e){};
			
			if( shareRingClassDataSet == null)
			{
				shareRingClassDataSet = new RingClassDataSet();
				// The fresh object is written to disk at once, so later loads find a file.
				SaveObjectData(shareRingClassDataSet, save_folder_name);
			}
				
		}
		return shareRingClassDataSet;
	}
	
	public synchronized static ServerInfoList getServerInfoList(String className)
	{
		// Each name must hold a single type: the cast of a cached hit sits outside the try, so
		// another type cached under this name throws ClassCastException here.
		ServerInfoList serverInfoList = (ServerInfoList)getObjectData(className);
		if( serverInfoList == null )
		{
			try{
			Object obj= SerializableUtil.ReadObject(saveDirPath, className);
			if( obj != null ){
				// A file holding another type is ignored, and nothing is cached for it.
				if( obj instanceof ServerInfoList)
					{
					serverInfoList = (ServerInfoList)obj;
					AddObjectData(serverInfoList, className);
					}
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Null when neither the map nor the disk has the list, so callers must handle null.
		return serverInfoList;
	}
	/**
	 * 读取铃声列表
	 * @param className 铃声列表保存的文件名
	 * @return 返回读取出来铃声列表
	 */
	public synchronized static RingClassList getRingClassList(String className){
		RingClassList ringClassList = (RingClassList) getObjectData(className);
		if(ringClassList == null){
			try{
				Object obj = SerializableUtil.ReadObject(saveDirPath,className);
				if(obj != null && obj instanceof RingClassList){
					ringClassList = (RingClassList) obj;
					AddObjectData(ringClassList, className);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return ringClassList;
	}
	public synchronized static RingInfoList getRingInfoList(String className)
	{
		RingInfoList ringInfoList = (RingInfoList)getObjectData(className);
		if (ringInfoList == null)
		{
			try
			{
				Object obj = SerializableUtil.ReadObject(saveDirPath, className);
				if (obj!= null && (obj instanceof RingInfoList))
				{
					ringInfoList = (RingInfoList)obj;
					AddObjectData(ringInfoList, className);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return ringInfoList;
	}
	


	public synchronized static Object getObjectData(String dataName)
	{
		// A miss returns null, the same as a name explicitly mapped to null, but AddObjectData
		// never stores null.
		if( dataObjectList.containsKey(dataName))
			return dataObjectList.get(dataName);
		return null;	
	}
	
	public synchronized static void AddObjectData(Object data,String dataName)
	{
		// Null is skipped so that a miss keeps reading from disk; a repeated name replaces the
		// earlier entry.
		if( data != null )
			dataObjectList.put(dataName,data);
	}
	
	public static synchronized void SaveObjectData(Object data,String dataName)
	{
		try{
		// Only writes the file; the in-memory map is not updated, and errors are printed and
		// swallowed.
		SerializableUtil.SaveObject(saveDirPath, dataName, data);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
