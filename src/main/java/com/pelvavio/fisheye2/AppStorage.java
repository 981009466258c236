/*
 * Counts a launch as a side effect of construction and persists a rated flag, both in one private
 * preferences file named storage.
 */
package com.pelvavio.fisheye2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launch count and rated flag, kept in the app's preferences. RatingManager reads them
 * through CamApplication.getStorage.
 */
public class AppStorage {
	SharedPreferences prefs;

	/**
	 * CamApplication.onCreate creates it once per process, so each start counts one launch.
	 */
	AppStorage(CamApplication app) {
		prefs = app.getSharedPreferences("storage", Context.MODE_PRIVATE);
		// The count is read before the write, so a missing key gives 0 and the first launch stores
		// 1; apply saves without waiting for the disk.
		prefs.edit().putInt("launchCount", getLaunchCount() + 1).apply();
		RatingManager.app = app;
	}

	int getLaunchCount() {
		return prefs.getInt("launchCount", 0);
	}

	boolean isRated() {
		return prefs.getBoolean("rated", false);
	}

	void setRated(boolean rated) {
		prefs.edit().putBoolean("rated", rated).apply();
	}
}
