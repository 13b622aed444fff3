/*
 * Keeps a saved singleton catalogue of named NewReObject entries, filled from a zip bundled with
 * the app and from a remote server's HTML directory listing. initFolder sets the root directory
 * first, because the singleton and every named object are read and written relative to
 * saveDirPath. InitADInfo unpacks base.zip into that root and parses each base/<name>/<name>
 * config file, overwriting files only when the app version changed. startUpdate, when the stored
 * update time is an hour or more away, downloads each remote config, reparses it only when its MD5
 * differs, then fetches that folder's other files. Parsed objects sit in a static map keyed by
 * name, and the instance's dataList of names drives lookups and random picks.
 */
package com.quatetia.baby.recommended;

import android.content.res.AssetManager;
import android.util.Log;

import com.quatetia.baby.RingtoneApp;
import com.quatetia.baby.util.HtmlRequest;
import com.quatetia.baby.util.MD5Util;
import com.quatetia.baby.util.RingUtil;
import com.quatetia.baby.util.SerializableUtil;
import com.quatetia.baby.util.ServerInfoList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class NewReObjectList implements Serializable {
	/**
	 * Name under which the singleton itself is serialized in saveDirPath.
	 */
	private static final String classDataName = "NewReObjectList"; //数据的对象

	/**
	 * Listing file that updateSubClass skips while copying sub-files and then refreshes last,
	 * through a temporary copy.
	 */
	public static final String htmlName = "index1.html";
	/**
	 * Matches rows of the server's HTML directory listing; callers step through
	 * HtmlRequest.getReg's results two at a time and use only the first of each pair.
	 */
	public static final String folderUrlrex = "<a href=\"(.*)\">(.+?)</a></td><td align=\"right\">";

	/**
	 * Removed from the first server URL to reach the server root before adFolderUrl is appended,
	 * so a server string "X/ring4/" gives a listing URL "X/ring4gg".
	 */
	public static String RmKey = "ring4/";
	public static String adFolderUrl = "ring4gg";

	public static final String adFolderName = "snooker";
	public static final String base_folder_name = "base";
	/**
	 * Asset unpacked by unZipRes directly into saveDirPath, so its entry paths decide the layout
	 * under base.
	 */
	private static final String zipName = "base.zip";//预置文件的ZIP的名字


	/**
	 * Joined to names by plain concatenation, so whether files land inside this directory depends
	 * on its trailing separator.
	 */
	public static String saveDirPath = ""; //数据的保存路径
	static NewReObjectList shareNewReObjectList = null; //单例
	
	/**
	 * Name-to-object cache shared by all code; static, so it is not serialized with the singleton
	 * and is rebuilt after initFolder or a fresh load.
	 */
	static HashMap<String, Object> dataObjectList = new HashMap<String, Object>();//保存的具体数据文件信息根据数据名字索引
	

	/**
	 * An early default, so a new singleton is more than an hour old and its first startUpdate
	 * runs.
	 */
	public String last_update_date = "2013-11-11 11:11:11";
	public String pkgVersion = "";//保存的是当前版本号
	/**
	 * InitADInfo sets this from the version check to choose overwriting, then sets it true again
	 * before saving.
	 */
	public boolean updateStatus = true;//升级状态 如果升级了 就为true 没有升级为false
	
	/**
	 * Serialized with the singleton, so contains() reports names from earlier runs even before
	 * their objects are back in the map; AddObjectData keeps it free of duplicates.
	 */
	public ArrayList<String> dataList = new ArrayList<String>();//保存所有的

	
	
	/**
	 * Formats now and parses it back so both times have whole-second precision; a parse failure
	 * returns false.
	 */
	public static boolean DateCompare(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String currDate = formatter.format(System.currentTimeMillis());
		try {
			Date d1 = formatter.parse(currDate);
			Date d2 = formatter.parse(NewReObjectList.getShareObject().last_update_date);
			long diff = d1.getTime() - d2.getTime();
			// Integer division truncates toward zero before abs, e.g. a stored time 90 minutes
			// ahead gives diff -5,400,000 ms, -1, then 1, so the update runs; a 59-minute gap
			// gives 0 and no update.
			long hours = Math.abs(diff / (1000 * 60 * 60));
			if(hours>=1){//超过一个小时更新
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Streams a GET response into savePath, replacing any existing file first; returns true only
	 * when connecting, reading and writing all finish without an exception, and a failure can
	 * leave an empty or partial file behind.
	 */
	public static boolean downFromUrl(String url,String savePath){
		
		HttpURLConnection con = null;
		boolean status = false;
		try {
			// Only spaces are escaped; other characters pass through as given.
			URL mImageUrl = new URL(url.replace(" ", "%20"));
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoInput(true);
			// No request body: with output on, the connection would send a POST.
			con.setDoOutput(false);
			File file = new File(savePath);
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				InputStream in = con.getInputStream();
				int numread = 0;
				byte[] buf = new byte[4 * 1024];
				while ((numread = in.read(buf)) > 0) {
					fos.write(buf, 0, numread);
				}
				in.close();
				fos.flush();
			} finally {
				fos.close();
			}
			
			Log.e("popbook", "down finish...");
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(con!=null){
				con.disconnect();
			}
		}
		return status;
	}

	public static void startUpdate(){
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.format(System.currentTimeMillis());
		boolean isUpdateDate = DateCompare();
		if(isUpdateDate){
			// Server root plus the ad folder; the listing must be readable before the timestamp
			// below is stored.
			String s1 = ServerInfoList.getFirstServer();
			s1 = s1.replace(RmKey, "");
			String url = s1 + NewReObjectList.getShareObject().adFolderUrl;
			ArrayList<String> mList = HtmlRequest.getReg(url, folderUrlrex);
			if (mList == null) {
				return;
			}
			// Stamped once the folder list is read, so DateCompare lets the next update run an hour
			// later.
			NewReObjectList.getShareObject().last_update_date = formatter.format(System.currentTimeMillis());
			NewReObjectList.SaveObjectData(NewReObjectList.getShareObject(), classDataName);
			int len = mList.size();
			String className = null;
			
			
			// Each entry is a folder href such as "abc/": className becomes "abc" and name becomes
			// "abc/abc", the config file named after its own folder.
			for (int i = 0; i < len; i += 2) {

				className = mList.get(i);
				className = className.replace("/", "");
				
				String name = mList.get(i);
				name = name+className;
				
				String strUrl = ServerInfoList.getFirstServer();
				strUrl = strUrl.replace(RmKey, "");
				String url2 = strUrl+NewReObjectList.getShareObject().adFolderUrl+"/"+name;
				
				String savePath = NewReObjectList.saveDirPath+base_folder_name+"/"+name;
				String baseFolder = NewReObjectList.saveDirPath+base_folder_name;
				String classFolder = NewReObjectList.saveDirPath+base_folder_name+"/"+className;
				// Canonical-path checks skip entries that would resolve outside base, e.g. href
				// "../" gives className ".." and classFolder base/.., which is not inside base.
				if(!isInsideFolder(baseFolder, classFolder) || !isInsideFolder(classFolder, savePath)){
					continue;
				}
				File folderFile = new File(classFolder);
				folderFile.mkdirs();//先生成虚拟目录
				boolean downStatus = downFromUrl(url2, savePath);
				//下载下来
				if(downStatus){
					//先解析
					FileInputStream mFileInputStream = null;
		   			try {
		   				mFileInputStream = new FileInputStream(savePath);
		   				// The MD5 is taken over the bytes from RingUtil.encodeStream, the same
		   				// bytes later parsed, so it compares with adMd5 values stamped by the
		   				// parse methods.
		   				byte[] btBuffer = RingUtil.encodeStream(mFileInputStream);
		   				String md5 = MD5Util.getMd5(btBuffer);
		   				boolean isChange = true;
		   				// getNewReObject may load the known entry from disk; a matching stored MD5
		   				// skips both the reparse and the sub-file download.
		   				if(NewReObjectList.getShareObject().contains(className)){//已经存在了  判断节制
		   					NewReObject tmpReObj = NewReObjectList.getShareObject().getNewReObject(className);
		   					if(tmpReObj.adMd5.equalsIgnoreCase(md5)){//md5相等
		   						isChange = false;//内容已经存在
		   					}
		   				}
		   				if(isChange){//解析存在的
		   					// On a change the new object replaces the cached one, is saved, and
		   					// only then is the rest of its remote folder mirrored into
		   					// base/<className>.
		   					NewReObject reObj = parseFileByte(btBuffer,className);
		   					if(reObj!=null){
		   						reObj.adMd5 = md5;
		   						NewReObjectList.getShareObject().UpdateObjectData(reObj, className);
		   						NewReObjectList.SaveObjectData(reObj, className);
		   						//下载子的
		   						String s2 = ServerInfoList.getFirstServer();
		   						s2 = s2.replace(RmKey, "");
		   						String url3 = s2+NewReObjectList.getShareObject().adFolderUrl+"/"+className;
		   						updateSubClass(url3, saveDirPath+base_folder_name+"/"+className);
		   					}
		   				}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(mFileInputStream!=null){
							try {
								mFileInputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Downloads each file listed under dirUrl that is missing locally; files already present are
	 * not fetched again. index1.html is then fetched as index2.html and renamed over the old copy,
	 * so the old listing is removed only after a successful download.
	 */
	private static void updateSubClass(String dirUrl,String folderName){
		ArrayList<String> mList = HtmlRequest.getReg(dirUrl, folderUrlrex);
		if (mList == null) {
			return;
		}
		int len = mList.size();
		String className = null;
		for (int i = 0; i < len; i += 2) {

			className = mList.get(i);
			className = className.replace("/", "");
			
			// 如果属于 index1.html的话 就跳过
			if(className.equalsIgnoreCase(htmlName)){
				continue;
			}
			String localSubFile = folderName + "/" + className;
			if (!isInsideFolder(folderName, localSubFile)) {
				continue;
			}
			String url2 = dirUrl + "/" + className;
			File subFile = new File(localSubFile);
			if (subFile.exists()) {
				continue;
			}
			downFromUrl(url2, localSubFile);
		}
		
		String fileName = folderName+"/"+htmlName;
		String tmpHtmlName = folderName + "/"+"index2.html"; 
		String url2 = dirUrl + "/" + htmlName;
		boolean isDownFinish = downFromUrl(url2, tmpHtmlName);
		if (isDownFinish) {

			try {
				File f = new File(fileName);
				f.delete();
				File f2 = new File(tmpHtmlName);
				f2.renameTo(f);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links; requiring a separator after base means a
	 * sibling like "base2" does not count as inside "base", and the folder is not inside itself.
	 * Any IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, String path){
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Lazy and synchronized: the first call clears the cache and reads the saved singleton; if
	 * reading fails or finds nothing, a new one is created and saved at once.
	 */
	public static synchronized NewReObjectList getShareObject(){//获取单例
		if (shareNewReObjectList == null){
			try {
				dataObjectList.clear();
				Object obj = SerializableUtil.ReadObject(saveDirPath, classDataName);
				if(obj!=null){
					shareNewReObjectList = (NewReObjectList)obj;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(shareNewReObjectList == null){
				shareNewReObjectList = new NewReObjectList();
				// InitADInfo compares this with the installed versionName, so a fresh singleton
				// normally counts as a version change and its files are overwritten.
				shareNewReObjectList.pkgVersion = "tmp";
				NewReObjectList.SaveObjectData(shareNewReObjectList, classDataName);
			}
		}
		return shareNewReObjectList;
	}
	
	public int getDataCount(){
		return this.dataList.size();
	}
	
	/**
	 * With one name it is returned even if it matches the exclusion. Otherwise names containing
	 * the excluded text anywhere are dropped and one of the rest is picked uniformly, e.g. names
	 * a1, b2, c3 excluding "b" leave [a1, c3] with index 0 or 1.
	 */
	public synchronized NewReObject getRandomReObject(String strAdsName_not_include){
		NewReObject mNewReObject = null;
		int num = getDataCount();
		if(num<1){
			return null;
		}else if(num<2){
			return getNewReObject(this.dataList.get(0));
		}else{
			
			ArrayList<String> distArray = new ArrayList<String>();

			for (int i = 0;i < this.dataList.size();i++)
			{
				Log.e("test", " dataList.get(i) = "+this.dataList.get(i));
				if(this.dataList.get(i).indexOf(strAdsName_not_include)==-1){
					distArray.add(this.dataList.get(i));
				}
			}
			Log.e("test", "strAdsName_not_include = "+strAdsName_not_include+" dataList.size() = "+this.dataList.size()+" distArray.size() = "+distArray.size());
			// Math.random is below 1, so the index is below the size; the check below only clamps
			// the edge.
			int randomNum = (int)(Math.random()*(distArray.size()));
			if(randomNum>=distArray.size()){//防止浮点运算
				randomNum = distArray.size()-1;
			}

			// If every name contains the excluded text, the excluded name is used as below.
			String strAdsName = distArray.isEmpty() ? strAdsName_not_include : distArray.get(randomNum);
			Log.v("test11", "out  strAdsName = "+strAdsName);
			mNewReObject = getNewReObject(strAdsName);
			if(mNewReObject == null){
				mNewReObject = getNewReObject(strAdsName_not_include);
			}
		}
		return mNewReObject;
	}

	/**
	 * When the random name's object cannot be loaded, the first name's object is returned instead.
	 */
	public synchronized NewReObject getRandomReObject(){
		NewReObject mNewReObject = null;
		int num = getDataCount();
		if(num<1){
			return null;
		}else if(num<2){
			return getNewReObject(this.dataList.get(0));
		}else{
			// Index 0 is never picked here; indexes 1 to num-1 are equally likely, e.g. with 3
			// names, index 1 and index 2 each have 1/2.
			int randomNum = (int)(Math.random()*(num-1)+1);//我们可以得出的1-dataList.size()之间的随机数，含1不含dataList.size() 
			
			if(randomNum>=num){//防止浮点运算
				randomNum = num-1;
			}
			mNewReObject = getNewReObject(this.dataList.get(randomNum));
			if(mNewReObject == null){
				mNewReObject = getNewReObject(this.dataList.get(0));
			}
		}
		return mNewReObject;
	}

	

	/**
	 * Looks up in three steps, each tried only when the one before gave null or an empty
	 * adItemList: the memory cache, the serialized file saveDirPath+className, then the config
	 * file base/<name>/<name>, which is parsed and saved. Whatever results, even null, is put in
	 * the cache and the name added to dataList.
	 */
	public synchronized NewReObject getNewReObject(String className){//通过名字来获取对象
		NewReObject mNewReObject = null;
		if(dataObjectList.containsKey(className)){
			mNewReObject = (NewReObject)dataObjectList.get(className);
		}
		
		if(mNewReObject == null || mNewReObject.adItemList.size()<1){
			try {
				if(new File(saveDirPath+className).exists()){
					Log.e("test", "start read saveDirPath = "+saveDirPath+"className = "+className);
					Object obj = SerializableUtil.ReadObject(saveDirPath, className);
					if(obj!=null){
						mNewReObject = (NewReObject)obj;
					}
				}
				if(mNewReObject == null || mNewReObject.adItemList.size()<1){
					String cfgPath = saveDirPath + base_folder_name+"/"+className+"/"+className;
					Log.e("test", "cfgPath = "+cfgPath);
					if(new File(cfgPath).exists()){
						mNewReObject = parseConfigFile(cfgPath,className);
						if(mNewReObject!=null){
							NewReObjectList.SaveObjectData(mNewReObject, className);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception leaves an empty object for this name, saved so later lookups read
				// it from disk.
				mNewReObject = new NewReObject(className);
				NewReObjectList.SaveObjectData(mNewReObject, className);
			}
			AddObjectData(mNewReObject, className);
		}
		return mNewReObject;
		
	}
	
	/**
	 * Failures are only logged, so callers get no signal that nothing was written.
	 */
	public synchronized static void SaveObjectData(Object obj,String dataName){//保存
		try {
			SerializableUtil.SaveObject(saveDirPath, dataName, obj);
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
	}
	
	/**
	 * Replaces any cached object for the name; the name is appended only the first time.
	 */
	public synchronized void AddObjectData(Object obj,String dataName){//添加
		dataObjectList.put(dataName, obj);
		if(!this.dataList.contains(dataName)){
			this.dataList.add(dataName);
		}
	}
	
	/**
	 * Leaves the cache and dataList in the same state as AddObjectData does.
	 */
	public synchronized void UpdateObjectData(Object obj,String dataName) {//更新
		Log.e("test", "UpdateObjectData...");
		if(dataObjectList.containsKey(dataName)){
			dataObjectList.remove(dataName);
		}
		dataObjectList.put(dataName, obj);
		if(!this.dataList.contains(dataName)){
			this.dataList.add(dataName);
		}
	}
	
	public synchronized boolean contains(String dataName){
		return this.dataList.contains(dataName);
	}

	/**
	 * Drops the singleton and cache so the next getShareObject reloads from the new root; callers
	 * run this before the other static methods.
	 */
	public synchronized static void initFolder(String rootPath) {//初始化文件夹
		shareNewReObjectList = null;
		dataObjectList.clear();
		saveDirPath = rootPath;

		new File(saveDirPath).mkdirs();

	}

	/**
	 * Reparses every config under base and re-adds it, even names already in dataList, unlike the
	 * parse run by InitADInfo.
	 */
	public static void reset() {//对所有的数据文件进行重新解析
		startParse();
	}

	public static void InitADInfo() {//初始化数据
		NewReObjectList dataList = NewReObjectList.getShareObject();
		String versionName = "";
		try {
			// If the version can't be read it stays "", which then counts as a change whenever the
			// stored version differs.
			versionName = RingtoneApp.getInstance().getPackageManager()
					.getPackageInfo(RingtoneApp.getInstance().getPackageName(),
							0).versionName;
		} catch (Exception e) {
		}
		if (!dataList.pkgVersion.equalsIgnoreCase(versionName)) {
			dataList.updateStatus = true;
			dataList.pkgVersion = versionName;
		} else {
			dataList.updateStatus = false;
		}
		AssetManager assetManager = RingtoneApp.getInstance().getAssets();
		
		unZipRes(assetManager, dataList.updateStatus);
		Log.e("test", "dataList.updateStatus = " + dataList.updateStatus);
		try {
			// This parse only handles names not yet in dataList; the new pkgVersion is saved with
			// the singleton after it.
			NewReObjectList.startParse(saveDirPath + base_folder_name);
			dataList.updateStatus = true;
			NewReObjectList.SaveObjectData(dataList, classDataName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns null when the file is missing or its contents can't be parsed.
	 */
	private static NewReObject parseConfigFile(String filePath,String className){//解析预置文件
		NewReObject reObj = null;
		File mFile = new File(filePath);
		if(mFile.exists()){
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePath);
				byte[] btBuffer = RingUtil.encodeStream(fis);
				ByteArrayInputStream encodeStream = new ByteArrayInputStream(btBuffer);
				reObj = DomParse.domParseXML(encodeStream,className);
				if (reObj != null) {
					Log.e("test", "reObj  = " + reObj.adItemList.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reObj;
		
	}
	
	/**
	 * Each folder under base holds a config named after it; every one found is parsed, stamped
	 * with its MD5, cached and saved.
	 */
	private static void startParse() {//对所有的文件就行解析
		String paramPath = NewReObjectList.saveDirPath + base_folder_name;
		Log.e("test", "reset startParse paramPath name = " + paramPath);
		
		File dir = new File(paramPath);
		if (dir.isDirectory()) {

			String[] filelist = dir.list();

			for (int i = 0; i < filelist.length; i++) {
				String tmpPath = paramPath + "/" + filelist[i] + "/" + filelist[i];//tmppath是cfg文件

				Log.e("test", "paramPath name = " + filelist[i] + " tmpPath = " + tmpPath);
				
				if (new File(tmpPath).exists()) {
					FileInputStream fis;
					try {
						fis = new FileInputStream(tmpPath);
						byte[] btBuffer = RingUtil.encodeStream(fis);
						String md5 = MD5Util.getMd5(btBuffer);
						NewReObject reObj = parseFileByte(btBuffer, filelist[i]);
						reObj.adMd5 = md5;
						
						if (reObj != null) {
							
							NewReObjectList.getShareObject().AddObjectData(reObj, filelist[i]);
							NewReObjectList.SaveObjectData(reObj, filelist[i]);
							Log.e("test", "reObj  = " + reObj.adItemList.size());
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Passes each entry under path to parseFile with its base/<n>/<n> config path.
	 */
	private static void startParse(String path) {//对所有的文件就行解析
		Log.e("test", "new startparse path = " + path);
		String[] dirName = new File(path).list();
		for (String name : dirName) {
			String paramPath = path + "/" + name + "/" + name;
			parseFile(paramPath, name);
		}
	}

	/**
	 * Names already in dataList are skipped, so a saved singleton stops bundled configs from
	 * replacing newer ones.
	 */
	private static void parseFile(String path, String name) {//通过路径和名字来解析文件并把对象存入文件缓存或者内存缓存
		if (!NewReObjectList.getShareObject().contains(name)) {//如果内存没有 才进行解析
			try {
				InputStream paramStream = new FileInputStream(new File(path));
				byte[] btBuffer = RingUtil.encodeStream(paramStream);
				String md5 = MD5Util.getMd5(btBuffer);
				NewReObject reObj = parseFileByte(btBuffer, name);
				reObj.adMd5 = md5;
				if (reObj != null) {
					Log.e("test", " parseFile path = " + path);
					NewReObjectList.getShareObject().AddObjectData(reObj, name);
					NewReObjectList.SaveObjectData(reObj, name);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Callers treat a null result as a failed parse.
	 */
	private static NewReObject parseFileByte(byte[] btBuffer, String name) {
		ByteArrayInputStream encodeStream = new ByteArrayInputStream(btBuffer);

		return DomParse.domParseXML(encodeStream, name);
	}

	/**
	 * Writes each entry to saveDirPath plus its entry name. With isCover, existing files are
	 * deleted and rewritten; otherwise only missing files are written.
	 */
	private static void unZipRes(AssetManager am, boolean isCover) {
		try {
			ArchiveEntry entry = null;
			ZipArchiveInputStream zin = new ZipArchiveInputStream(
					am.open(zipName));
			byte[] buf = new byte[400 * 1024];
			int numread = 0;
			entry = zin.getNextEntry();
			while (entry != null) {
				String savePath = NewReObjectList.saveDirPath
						+ entry.getName();
				if (entry.isDirectory()) {// 判断是否是目录，如果是就在sd卡创建个文件夹
					File newDir = new File(savePath);
					// mkdir makes just the last level, so this only succeeds once its parent
					// directory exists.
					newDir.mkdir();
				} else {// 如果是文件就创建zip包里面的文件
					if (isCover) {
						try {
							new File(savePath).delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					File outputFile = new File(savePath);
					if (!outputFile.exists()) {
						outputFile.createNewFile();
						FileOutputStream out = new FileOutputStream(outputFile);
						try {
							// zin.read returns only the current entry's bytes and stops at its
							// end, so each file gets only its own data.
							while ((numread = zin.read(buf)) > 0) {
								out.write(buf, 0, numread);
							}
						} finally {
							out.close();
						}
					}
				}
				entry = zin.getNextEntry();// 获取下一个目录
			}
			zin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an asset tree from path into saveDirPath+path; assetManager.list returns an empty
	 * array for a file, so that branch copies it. Directories are created only when isCover is
	 * true.
	 */
	public static void deepFile(AssetManager assetManager, String path,
			boolean isCover) {
		String str[];
		try {
			Log.e("test", "parse path = " + path);
			str = assetManager.list(path);
			Log.e("test", "str length = " + str.length);
			if (str.length > 0) {//文件夹

				if (isCover) {// 如果当前的是文件夹 手动升级

					File file = new File(saveDirPath + path);
					file.mkdirs();
				}

				for (String tmp : str) {
					// path grows by one level for the recursive call and is cut back at the last
					// '/' afterwards, e.g. "base/x" returns to "base" before the next child.
					path += "/" + tmp;
					deepFile(assetManager, path, isCover);
					int end = path.lastIndexOf('/');
					path = path.substring(0, end);
				}

			} else {//文件
				String targetPath = saveDirPath + path;
				Log.e("test", "targetPath = " + targetPath);
				if (isCover) {
					try {
						new File(targetPath).delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Without isCover an existing target is kept; with it, the file was just deleted
				// and is copied again.
				if (!new File(targetPath).exists()) {
					Log.e("test", " start copy...");
					InputStream inputStream = assetManager.open(path);
					FileOutputStream fos = new FileOutputStream(new File(
							targetPath));
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					inputStream.close();
					fos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
