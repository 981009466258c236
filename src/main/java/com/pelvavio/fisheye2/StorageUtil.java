/*
 * Gives the folder pictures are saved in, whether external storage is mounted, and its free space
 * in whole megabytes.
 */
package com.pelvavio.fisheye2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
	/**
	 * A folder named after the app under the public Pictures directory.
	 */
	static String getSaveDir(Context context) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The folder is only named here, and nothing in this class creates it.
		return new File(pictures, context.getString(R.string.app_name)).getAbsolutePath();
	}

	static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on external storage in megabytes.
	 */
	static long getFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before multiplying, so large counts cannot overflow int: 1000000
		// blocks of 4096 bytes is 4096000000 bytes, which is 3906 after integer division.
		return (long)stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
	}
}
