/*
 * Application object that creates the shared AppStorage at startup, converts native-side callback
 * arguments into a local "callback" broadcast read by CamActivity's receiver, and submits saved
 * files to the media scanner.
 */
package com.pelvavio.fisheye2;

import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.support.v4.content.LocalBroadcastManager;

public class CamApplication extends Application {
	AppStorage storage;
	
	AppStorage getStorage() {
		return storage;
	}
	
	/**
	 * strArg1 is sent as well, but CamActivity's receiver reads only type, intArg0, intArg1 and
	 * strArg0.
	 */
	public void callback(int type, int intArg0, int intArg1, String strArg0, String strArg1) {
		Intent intent = new Intent("callback");
		intent.putExtra("type", type);
		intent.putExtra("intArg0", intArg0);
		intent.putExtra("intArg1", intArg1);
		intent.putExtra("strArg0", strArg0);
		intent.putExtra("strArg1", strArg1);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void onCreate() {
		super.onCreate();
		storage = new AppStorage(this);		
	}

	public void scan(String path) {
		// MIME type and completion listener are null, so the scan runs without reporting back.
		MediaScannerConnection.scanFile(this, new String[] { path }, null, null);		
	}
	
}
