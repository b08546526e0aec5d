/*
 * Device helpers: a cached device id and checks for a usable external cache directory.
 */
package com.torvoza.android.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

public class DeviceUtils {

	/**
	 * Filled on the first call and reused afterwards; "Android" is used when the secure setting
	 * yields null.
	 */
	private static String phoneId = null;
	
	public static String getPhoneId(Context context) {
		if(phoneId != null){
			return phoneId;
		}
		String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
		if(id == null){
			id = "Android";
		}
		phoneId = id;
		return phoneId;
	}
	
	/**
	 * True only when storage reports mounted and the context also returns a non-null external
	 * cache dir.
	 */
	public static boolean isExternalStorageMounted(Context context){
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
            // a mounted state alone does not guarantee a usable cache dir
            if (context.getExternalCacheDir() == null) {
                Log.e("External storage Mounted but the external cache dir is null");
                return false;
            }
            return true;
		}
	    return false;
	}
	
	/**
	 * Returns null when storage is not usable, or when the path is still not a directory after
	 * mkdirs has tried to create it.
	 */
	public static File getExternalCacheDir(Context context){
	    File f = null;
	    if(!isExternalStorageMounted(context)){
            return null;
        }
        f = context.getExternalCacheDir();
        f.mkdirs();
        if (!f.isDirectory()){
            return null;
        }
	    return f;
	}
	
}
