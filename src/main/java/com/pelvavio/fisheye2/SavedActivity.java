/*
 * Shows a just-saved photo and offers sharing. onCreate reads the paths set by
 * CamActivity.openSavedActivity, shows the small preview JPEG and sizes the bottom bar from the
 * height CamActivity stored in LayoutState. Both share buttons send the full-size file as an
 * image/jpeg SEND intent, either to one hard-coded package or through a general chooser.
 */
package com.pelvavio.fisheye2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

public class SavedActivity extends BaseActivity implements View.OnClickListener {
	String fullPath, previewPath;
	BitmapDrawable previewDrawable;

	/**
	 * Copies the camera screen's bottom bar height so the two screens line up.
	 */
	void resizeContainers() {
		RelativeLayout bottomContainer = findViewById(R.id.bottom_container);
		RelativeLayout.LayoutParams bcp = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
		bcp.height = LayoutState.getInstance().bottomHeight;
		bottomContainer.setLayoutParams(bcp);
		
		initListeners();
	}
	
	Uri getFileUri() {
		return Uri.fromFile(new File(fullPath));		
	}
	
	/**
	 * Looks through the activities that handle an image/jpeg SEND and targets the first one whose
	 * package matches the hard-coded name; if none does, only a message appears and no intent
	 * starts.
	 */
	void shareToInstagram() {
		boolean found = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");

		// Find the Instagram share dialog
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);            

		for (int i = 0; i < resInfos.size() ; i++) {            	
			ResolveInfo resInfo = resInfos.get(i);                   

			String packageName = resInfo.activityInfo.packageName;                    
			if (packageName != null && packageName.equals("com.instagram.android")) {
				intent.setPackage(packageName);
				found = true;
				break;
			}
		}

		if (!found)
			showMessage(R.string.no_instgram);
		else {
			// The stream is a file URI to the full-size image, not the preview.
			intent.putExtra(Intent.EXTRA_STREAM, getFileUri());	             
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.prompt_share)));
		}
	}
	
	void shareWithChooser() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri());	             
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.prompt_share)));
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.share_instagram) {
			shareToInstagram();
			logEvent("share_instagram");
		}
		else if (id == R.id.share_any) {
			shareWithChooser();
			logEvent("share_any");
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.saved);

		Bundle bundle = getIntent().getExtras();
		// The activity must be started with both path extras; fullPath is used for sharing and
		// previewPath only for display.
		fullPath = bundle.getString("fullPath");
		previewPath = bundle.getString("previewPath");

		findViewById(R.id.share_instagram).setOnClickListener(this);
		findViewById(R.id.share_any).setOnClickListener(this);
		
		Bitmap bm = BitmapFactory.decodeFile(previewPath, null);
		previewDrawable = new BitmapDrawable(getResources(), bm);
		ImageView iv = findViewById(R.id.image);
		iv.setImageDrawable(previewDrawable);
		
        resizeContainers();
	}

	protected void onResume() {
		super.onResume();
		
		refreshContent();
	}
}
