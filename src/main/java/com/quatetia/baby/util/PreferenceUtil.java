/*
 * Reads, writes and removes single values in a named private SharedPreferences file, with a fixed
 * fallback when a key is absent. Each method looks the file up again through getPreference. Each
 * write commits before returning.
 */
package com.quatetia.baby.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * 获取偏好设置中字符串的默认值
     */
    public static String getString(Context context, String prefName, String key) {
         SharedPreferences sp = getPreference(context, prefName);
        // Returns null when the key has never been written or was removed.
        return sp.getString(key, null);
    }
    
    public static void putString(Context context, String prefName,String key, String value) {
    	SharedPreferences sp = getPreference(context, prefName);
         // commit writes to disk synchronously on the calling thread, and its success flag is
         // dropped here.
         sp.edit().putString(key, value).commit();
    }
    
    public static void removeString(Context context, String prefName,String key) {
    	SharedPreferences sp = getPreference(context, prefName);
    	 // removeString, removeInt and removeBoolean all do the same thing: they delete the key
    	 // whatever type it holds.
    	 sp.edit().remove(key).commit();
    }
    
    /**
     * 获取偏好设置中整数的默认值
     */
    public static int getInt(Context context, String prefName,String key) {
         SharedPreferences sp = getPreference(context, prefName);
        // A missing key reads as 0, so a stored 0 and an absent key look the same to callers.
        return sp.getInt(key, 0);
    }
    
    public static void putInt(Context context, String prefName,String key, int value) {
         SharedPreferences sp = getPreference(context, prefName);
         sp.edit().putInt(key, value).commit();
    }
    
    public static void removeInt(Context context, String prefName,String key) {
    	SharedPreferences sp = getPreference(context, prefName);
    	 sp.edit().remove(key).commit();
    }
    
    /**
     * 获取偏好设置中布尔值的默认值
     */
    public static boolean getBoolean(Context context, String prefName,String key) {
         SharedPreferences sp = getPreference(context, prefName);
        // A missing key reads as false, which cannot be told apart from a stored false.
        return sp.getBoolean(key, false);
    }
    
    public static void putBoolean(Context context, String prefName,String key, boolean value) {
         SharedPreferences sp = getPreference(context, prefName);
         sp.edit().putBoolean(key, value).commit();
    }
    
    public static void removeBoolean(Context context, String prefName,String key) {
    	SharedPreferences sp = getPreference(context, prefName);
    	sp.edit().remove(key).commit();
    }
    
    public static void clearAll(Context context, String prefName){
    	SharedPreferences sp = getPreference(context, prefName);
    	// Deletes every key in the named file, not only those written through this class.
    	sp.edit().clear().commit();
    }
    private static SharedPreferences getPreference(Context context, String prefName){
    	// MODE_PRIVATE keeps the file readable only by this app; the file is created on first
    	// write if it does not exist.
    	return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
    
}
