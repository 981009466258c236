/*
 * Drives CamActivity through Robolectric on the two-camera device that CamTestBase installs. Each
 * test starts the activity, acts through views or shadow callbacks, then reads back camera
 * parameters, view visibility or the error fragment's argument. NoCameraActivity,
 * controlsHiddenWithoutSupport and setSizes change the device before start, so their setup must
 * come first.
 */
package com.pelvavio.fisheye2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

public class CamActivityTest extends CamTestBase {
	/**
	 * Returning null from openCamera is expected to lead to error code -10.
	 */
	public static class NoCameraActivity extends CamActivity {
		Camera openCamera() {
			return null;
		}
	}

	@Test
	public void startOpensBackCameraAndRunsPreview() {
		CamActivity activity = start();

		// Id 0 is the back camera in Launch.addDevice.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Camera.Parameters params = activity.camera.getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, params.getFlashMode());
		assertEquals(90, params.getJpegQuality());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
		byte[] frame = new byte[activity.previewBufferSize];
		// When the same array comes back among the added buffers, onPreviewFrame has handed its
		// buffer back to the camera.
		shadowOf(activity.camera).invokePreviewCallback(frame);
		assertTrue(shadowOf(activity.camera).getAddedCallbackBuffers().contains(frame));
		// Robolectric gives each test empty preferences, so this process counts as launch 1, which
		// is too early for the rate prompt.
		assertEquals(1, activity.launchCount);
		assertNull(activity.getFragmentManager().findFragmentByTag("rate"));
	}

	@Test
	public void startErrorsShowTheirCode() {
		// Two separate starts: in the first openCamera yields null, and in the second storage is
		// removed; each leaves a fragment tagged error.
		assertEquals(-10, errorArgument(start(NoCameraActivity.class)));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(-3, errorArgument(start()));
	}

	@Test
	public void tapOnPreviewFocusesUntilResult() {
		CamActivity activity = start();
		tap(activity.glView);

		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		assertEquals(View.VISIBLE, activity.focusImage.getVisibility());
		// focus delivers a successful autofocus result, and the marker then becomes GONE, not just
		// INVISIBLE.
		focus(activity);
		assertEquals(View.GONE, activity.focusImage.getVisibility());
	}

	@Test
	public void flashCyclesAutoOnOff() {
		CamActivity activity = start();
		// The order after the initial auto: each click moves on one step, and the third click
		// returns to auto.
		String[] modes = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO };
		for (String mode : modes) {
			activity.flashButton.performClick();
			assertEquals(mode, activity.camera.getParameters().getFlashMode());
		}
	}

	@Test
	public void switchSwapsToMirroredFrontCamera() {
		CamActivity activity = start();
		assertEquals(View.VISIBLE, activity.switchButton.getVisibility());
		Camera back = activity.camera;
		activity.switchButton.performClick();

		// The front camera is id 1, and its 270 degree orientation from addDevice is the rotation
		// expected here.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(activity.cameraPreview.mirrored);
		assertEquals(270, activity.cameraPreview.rotation);
	}

	@Test
	public void controlsHiddenWithoutSupport() {
		// Replaces the device with one camera whose only flash mode is off, so there is neither a
		// flash to cycle nor a camera to switch to.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera camera = Camera.open(0);
		// The test relies on parameters set on a camera opened here still applying when the
		// activity opens the same id later.
		shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
		camera.release();

		CamActivity activity = start();
		assertEquals(View.GONE, activity.flashButton.getVisibility());
		assertEquals(View.GONE, activity.switchButton.getVisibility());
	}

	@Test
	public void pauseReleasesAndRecreateKeepsState() {
		CamActivity activity = start();
		// The state that must survive: the front camera, flash moved from auto to on, and a last
		// saved path.
		activity.switchButton.performClick();
		activity.flashButton.performClick();
		activity.lastPath = "/last.jpg";
		Camera camera = activity.camera;
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.resume();
		assertNotSame(camera, activity.camera);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// recreate goes through saved instance state, so the camera id, flash mode and lastPath
		// must be saved and restored there.
		controller.recreate();
		activity = controller.get();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.camera.getParameters().getFlashMode());
		assertEquals("/last.jpg", activity.lastPath);

		// Calls the application's callback directly with 2, 3, 1 and two nulls; once the main
		// looper runs, the first Event log line must read save:3:1.
		activity.getApp().callback(2, 3, 1, null, null);
		ShadowLooper.idleMainLooper();
		assertEquals("save:3:1", ShadowLog.getLogsForTag("Event").get(0).msg);
	}

	/**
	 * Writes comma-separated size lists into a camera's parameters before the activity opens it,
	 * relying on them to stay with that id after release.
	 */
	static void setSizes(int id, String previewSizes, String pictureSizes) {
		Camera camera = Camera.open(id);
		Camera.Parameters params = camera.getParameters();
		params.set("preview-size-values", previewSizes);
		params.set("picture-size-values", pictureSizes);
		camera.release();
	}

	/**
	 * The examples of choosePreviewSize's and choosePictureSize's comments on a 1080 px wide screen.
	 */
	@Test
	public void sizesFollowScreenAndRatio() {
		// Both cameras get the same lists, yet the expected picture widths differ, so the choice
		// depends on the camera as well as on the lists.
		RuntimeEnvironment.setQualifiers("w1080dp-h1920dp");
		for (int id = 0; id < 2; id++)
			setSizes(id, "1920x1080,1440x1080,640x480", "4000x3000,1600x1200,2592x1944,3264x1836");
		CamActivity activity = start();
		assertEquals(1440, activity.previewSize.width);
		assertEquals(2592, activity.camera.getParameters().getPictureSize().width);

		activity.switchButton.performClick();
		assertEquals(4000, activity.camera.getParameters().getPictureSize().width);
	}

	@Test
	public void sizesFallBackToLargest() {
		// Only the back camera's lists change, and the largest entry of each list is expected.
		setSizes(0, "1920x1080,1280x720", "1000x1000,2000x2000");
		CamActivity activity = start();
		assertEquals(1920, activity.previewSize.width);
		assertEquals(2000, activity.camera.getParameters().getPictureSize().width);
	}
}
