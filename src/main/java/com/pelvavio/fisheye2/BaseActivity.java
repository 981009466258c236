/*
 * Base for the app's activities: it gives typed access to CamApplication, a short toast from a
 * string resource, tagged logging of events, counts and camera info, and empty lifecycle hooks
 * that subclasses may override.
 */
package com.pelvavio.fisheye2;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class BaseActivity extends Activity {
	CamApplication getApp() {
		return (CamApplication)getApplication();
	}

	void showMessage(int resId) {
		// resId must name a string resource; the toast uses the short duration.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * logEvent, reportCount and logCameraInfo stand in for an analytics service and only log.
	 */
	void logEvent(String event) {
		Log.i("Event", event);
	}

	void reportCount(String count) {
		Log.i("Count", count);
	}

	void logCameraInfo(String info) {
		Log.i("CameraInfo", info);
	}

	// Hooks for views and content that nothing in this app supplies yet.
	void initViews() {
	}

	void initListeners() {
	}

	void loadContent() {
	}

	void refreshContent() {
	}

	void pauseViews() {
	}
}
