/*
 * Starts SavedActivity with a full path and a preview path in its intent, then checks its layout
 * and both share buttons through the activities and toasts Robolectric records. sharedIntent
 * unwraps the chooser and checks that the shared stream is the full picture, never the preview.
 */
package com.pelvavio.fisheye2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {
	static SavedActivity start() {
		Intent intent = new Intent();
		// No file exists at either path; the tests pass with the strings alone.
		intent.putExtra("fullPath", "/pictures/full.jpg");
		intent.putExtra("previewPath", "/work/preview.jpg");
		return Robolectric.buildActivity(SavedActivity.class, intent).setup().get();
	}

	static Intent sharedIntent(SavedActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File("/pictures/full.jpg")), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		return intent;
	}

	@Test
	public void shareSendsFullFileThroughChooser() {
		// Set before start, so the activity copies it into the bottom container's height.
		LayoutState.getInstance().bottomHeight = 123;
		SavedActivity activity = start();
		assertEquals(123, activity.findViewById(R.id.bottom_container).getLayoutParams().height);

		activity.findViewById(R.id.share_any).performClick();
		// A null package leaves the chooser free to offer every app that matches.
		assertNull(sharedIntent(activity).getPackage());
	}

	@Test
	public void instagramShareTargetsInstagramOnly() {
		// Only a send of type image/jpeg resolving to this package counts; until it is registered,
		// the button only shows the no_instgram toast.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.instagram.android";
		info.activityInfo.name = "ShareHandlerActivity";
		SavedActivity activity = start();
		activity.findViewById(R.id.share_instagram).performClick();
		assertEquals(activity.getString(R.string.no_instgram), ShadowToast.getTextOfLatestToast());

		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
		activity.findViewById(R.id.share_instagram).performClick();
		assertEquals("com.instagram.android", sharedIntent(activity).getPackage());
	}
}
