/*
 * Finds the attachment directory on external storage and reports whether a network connection is
 * active.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class StorageAndNetworkUtils {
	public static final String ATTACH_DIR_NAME = "pinAttach";

	/**
	 * When storage is not mounted, the bare "/sdcard" path is returned. Otherwise the result is
	 * pinAttach under the storage root, created one level deep if absent.
	 */
	public static String getAttachDir(Context context){
		String attachDir = "/sdcard";
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED)){
			String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			attachDir = rootDir + File.separator + ATTACH_DIR_NAME;
			File fAttach = new File(attachDir);
			if(!fAttach.exists()){
				fAttach.mkdir();
			}
		}
		return attachDir;
	}


	/**
	 * 判断网络是否连接
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null, so the result is false.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}
}
