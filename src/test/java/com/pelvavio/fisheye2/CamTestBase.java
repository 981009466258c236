/*
 * Shared setup for activity tests. Before each test it clears LocalBroadcastManager's singleton,
 * marks Capture for setup again and installs the Launch device. start builds the activity, creates
 * the preview surface and drains the main looper. The helpers fake touches, autofocus results and
 * JPEG delivery, each followed by a drain so that posted work finishes before the assertions.
 */
package com.pelvavio.fisheye2;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives each test the launcher's device and a process of its own: Capture is set up for this
 * test's CamApplication and broadcasts reach only this test's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CamTestBase {
	/**
	 * Kept so a test can pause, resume or recreate the activity it started last.
	 */
	ActivityController<? extends CamActivity> controller;

	@Before
	public void setUpDevice() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		CamActivity.captureUninitialized = true;
		Launch.addDevice();
	}

	CamActivity start(Class<? extends CamActivity> activityClass) {
		controller = Robolectric.buildActivity(activityClass).setup();
		// Robolectric never creates the surface by itself, so its callbacks are called by hand
		// after setup.
		Launch.createSurface(controller.get().cameraPreview);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	CamActivity start() {
		return start(CamActivity.class);
	}

	static void touch(View view, int action) {
		// A fresh event at (10, 10) with down and event time 0; calls differ only in the action.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	/**
	 * Plays the device's part in the 4-argument takePicture, which Robolectric does not shadow.
	 */
	static void takeJpeg(Camera camera, byte[] jpeg) {
		// Reads the JPEG callback the activity passed to takePicture from the camera's private
		// field and runs it on the test thread.
		Camera.PictureCallback callback = ReflectionHelpers.getField(camera, "mJpegCallback");
		callback.onPictureTaken(jpeg, camera);
		ShadowLooper.idleMainLooper();
	}

	static void focus(CamActivity activity) {
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		ShadowLooper.idleMainLooper();
	}

	static Object errorArgument(CamActivity activity) {
		// Assumes an error fragment was added; if none was, this throws NullPointerException.
		android.app.DialogFragment dialog = (android.app.DialogFragment)activity.getFragmentManager().findFragmentByTag("error");
		return dialog.getArguments().get("error");
	}
}
