/*
 * addDevice and createSurface also serve CamTestBase, so every activity test runs on this device.
 * start alone saves a screenshot and prints which controls are shown.
 */
package com.pelvavio.fisheye2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: two cameras, mounted storage with free space, then
 * CamApplication (Robolectric creates it) and the launcher activity CamActivity. The preview
 * surface is created, a few frames are fed to the camera's preview callback, and a screenshot
 * goes to target/launch.png. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static void addDevice() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// This 270 comes back as the preview rotation CamActivityTest expects after a switch to
		// the front camera.
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 total blocks with 50000 free and 50000 available is enough space to pass the save
		// check; ShootTest shrinks it to make the check fail.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	static void createSurface(CameraPreview preview) {
		// Calls surfaceCreated on every callback the fake holder has registered, CameraPreview's
		// own among them.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
	}

	@Test
	public void start() throws Exception {
		addDevice();
		CamActivity activity = Robolectric.buildActivity(CamActivity.class).setup().get();
		createSurface(activity.cameraPreview);
		// Three frames, each a new zeroed array of the preview buffer size.
		for (int i = 0; i < 3; i++)
			shadowOf(activity.camera).invokePreviewCallback(new byte[activity.previewBufferSize]);
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist or
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
		System.out.println("Camera " + activity.cameraId + " previewing: " + shadowOf(activity.camera).isPreviewing());
		String[] names = { "shoot", "flash", "switch_cam", "info", "focus" };
		int[] ids = { R.id.shoot, R.id.flash, R.id.switch_cam, R.id.info, R.id.focus };
		// isShown also checks every ancestor's visibility, so a control inside a hidden container
		// prints as hidden.
		for (int i = 0; i < ids.length; i++)
			System.out.println(names[i] + (activity.findViewById(ids[i]).isShown() ? " shows" : " hidden"));
	}
}
