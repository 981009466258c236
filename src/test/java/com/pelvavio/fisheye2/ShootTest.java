/*
 * Walks the shutter path on the Launch device: a down touch on the shoot button requests
 * autofocus, the focus result leads to takePicture, and the test delivers picture bytes through
 * the captured JPEG callback. Success writes the bytes to both files and opens SavedActivity. Low
 * space, missing storage, null data, a camera error, an unwritable folder and a refused
 * takePicture each end with capturing cleared.
 */
package com.pelvavio.fisheye2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class ShootTest extends CamTestBase {
	/**
	 * A short fixed byte array used as the picture data; saved files are compared with it byte for
	 * byte.
	 */
	static final byte[] JPEG = { (byte)0xff, (byte)0xd8, 1, 2, 3, (byte)0xff, (byte)0xd9 };

	static void press(CamActivity activity) {
		// Only a down touch is sent, so the shutter is expected to act on press, not on release.
		touch(activity.shootButton, MotionEvent.ACTION_DOWN);
	}

	@Test
	public void shootSavesAndOpensSavedScreen() throws Exception {
		CamActivity activity = start();
		press(activity);
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		focus(activity);
		takeJpeg(activity.camera, JPEG);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SavedActivity.class.getName(), intent.getComponent().getClassName());
		String fullPath = intent.getStringExtra("fullPath");
		// fullPath lies directly in the activity's saveDir, and previewPath must hold the same
		// bytes.
		assertTrue(fullPath.startsWith(activity.saveDir + "/"));
		assertArrayEquals(JPEG, Files.readAllBytes(new File(fullPath).toPath()));
		assertArrayEquals(JPEG, Files.readAllBytes(new File(intent.getStringExtra("previewPath")).toPath()));
		assertNull(activity.getFragmentManager().findFragmentByTag("progress"));
		assertFalse(activity.capturing);
	}

	@Test
	public void lowSpaceShowsErrorAndTakesNoPicture() {
		CamActivity activity = start();
		// With 1 available block, getFreeSpace gives 0 MB for any block size under 1 MB, so the
		// space check fails.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
		press(activity);
		assertEquals(-2, errorArgument(activity));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		press(activity);
		assertEquals(-3, errorArgument(activity));
		// Neither failure reaches autofocus, so both storage checks come before it.
		assertFalse(shadowOf(activity.camera).hasRequestedAutoFocus());
		assertFalse(activity.capturing);
	}

	@Test
	public void captureErrorsShowSaveError() {
		CamActivity activity = start();
		// Kept because a failed capture is expected to put a new camera in activity.camera.
		Camera camera = activity.camera;
		press(activity);
		focus(activity);
		takeJpeg(camera, null);
		assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
		assertNotSame(camera, activity.camera);
		assertFalse(activity.capturing);

		ShadowToast.reset();
		press(activity);
		focus(activity);
		// Reads the activity's error callback from the camera's private field and calls it with
		// the server-died code while a capture is pending.
		Camera.ErrorCallback callback = ReflectionHelpers.getField(activity.camera, "mErrorCallback");
		callback.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.camera);
		assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.capturing);
	}

	@Test
	public void unwritableSaveShowsSaveError() throws Exception {
		// RatingManager.app gives a Context before any activity exists; a plain file put where the
		// save folder goes makes the folder unusable.
		File saveDir = new File(StorageUtil.getSaveDir(RatingManager.app));
		saveDir.getParentFile().mkdirs();
		saveDir.createNewFile();
		CamActivity activity = start();
		press(activity);
		focus(activity);
		takeJpeg(activity.camera, JPEG);

		assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.capturing);
	}

	/**
	 * A device that refuses every still capture.
	 */
	@Implements(Camera.class)
	public static class RefusingCamera extends ShadowCamera {
		/**
		 * Replaces only the four-argument takePicture; everything else keeps ShadowCamera's
		 * behaviour.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
			throw new RuntimeException("takePicture failed");
		}
	}

	@Test
	@Config(shadows = RefusingCamera.class)
	public void refusedPictureShowsSaveErrorAndKeepsPreview() {
		CamActivity activity = start();
		press(activity);
		focus(activity);
		// The exception from takePicture is expected to be caught and shown as the save error
		// toast.
		assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.capturing);

		// A later tap still requests autofocus, so preview and focus handling keep working after
		// the refusal.
		tap(activity.glView);
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
	}
}
