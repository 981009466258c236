/*
 * Runs a camera screen on the legacy android.hardware.Camera API. onCreate finds the first front
 * and back cameras, builds the views and registers a local broadcast receiver. onResume opens the
 * selected camera, configures it and starts CameraPreview, and onPause releases it. A press on the
 * shoot button runs capture, which either starts a one-shot autofocus and takes the picture in
 * onAutoFocus, or takes it at once. The JPEG bytes go to Capture.save, and a later broadcast
 * result opens SavedActivity. The shared capturing flag blocks clicks and new captures until the
 * save ends or fails.
 */
package com.pelvavio.fisheye2;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvavio.lib.Capture;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class CamActivity extends BaseActivity
	implements Camera.AutoFocusCallback,
	Camera.ErrorCallback,
	View.OnClickListener,
	View.OnTouchListener,
	RenderListener
{	
	/**
	 * FLASH_MODES and FLASH_ICONS are parallel arrays indexed by flashModeIndex, so they must keep
	 * the same length and order.
	 */
	final static String[] FLASH_MODES = {
		Camera.Parameters.FLASH_MODE_AUTO,
		Camera.Parameters.FLASH_MODE_ON,
		Camera.Parameters.FLASH_MODE_OFF
	};

	final static int[] FLASH_ICONS = {
		R.drawable.flash_automatic,
		R.drawable.flash_on,
		R.drawable.flash_off
	};

	/**
	 * Index passed to Camera.open and kept across recreation under "camId"; frontCameraId and
	 * backCameraId stay -1 until findCameras sees a camera with that facing.
	 */
	int cameraId;
	int frontCameraId = -1;
	int backCameraId = -1;
	/**
	 * Byte size of one NV21 preview frame, set by configureCamera and handed to
	 * cameraPreview.start.
	 */
	int previewBufferSize;
	int maxZoom;
	int flashModeIndex;
	int launchCount;
	boolean flashAvailable;
	boolean continuousFocus;
	boolean autoFocusSupported;
	/**
	 * Set by capture() and cleared when the save finishes, fails or the camera reports an error;
	 * while true, onClick ignores input and canCapture refuses.
	 */
	boolean capturing;
	/**
	 * True while the focus indicator shows a pending one-shot autofocus; canCapture refuses during
	 * that time.
	 */
	boolean focusVisible;
	boolean landscape;
	/**
	 * Makes the bottom container grow only once, although resizeContainers runs on every
	 * startPreview.
	 */
	boolean layoutAdjusted;
	String lastPath;
	String saveDir;
	int errorCode;
	
	FrameLayout previewContainer;
	CameraPreview cameraPreview;
	RenderView glView;
	Button shootButton;
	Button flashButton;
	Button switchButton;
	Button infoButton;
	ImageView focusImage;

	Camera camera;
	Camera.Size previewSize;
	SavePictureCallback savePictureCallback;
	EmptyPictureCallback emptyPictureCallback;
	EmptyShutterCallback shutterCallback;
	Handler handler;
	Timer timer = null;
	
	/**
	 * Static, so Capture.onCreate runs once per process rather than once per activity instance.
	 */
	static boolean captureUninitialized = true;
	PowerManager.WakeLock wakeLock;

	// Receives save results and counters sent by CamApplication.callback
	BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1, and types other than 1 and 2 are ignored.
			int type = intent.getIntExtra("type", -1);
			int intArg0 = intent.getIntExtra("intArg0", -1);
			int intArg1 = intent.getIntExtra("intArg1", -1);
			String strArg0 = intent.getStringExtra("strArg0");
			switch (type) {
				case 1:
					onSaveFinished(intArg0, intArg1, strArg0);
					break;
				case 2:
					logEvent(String.format("save:%d:%d", intArg0, intArg1));
					break;
			}
		}
	};
	
	/**
	 * Same path is passed to Capture.save as the preview output and to SavedActivity for display.
	 */
	private String previewPath() {
		return String.format("%s/%s", getDir("work", MODE_PRIVATE).getAbsolutePath(), "preview.jpg");
	}
	
	/**
	 * Capability flags are reset first so that a switch to a camera with fewer features does not
	 * keep stale values.
	 */
	private void configureCamera() {
		Camera.Parameters params = camera.getParameters();
		flashAvailable = false;
		continuousFocus = false;
		autoFocusSupported = false;

		List<String> flashModes = params.getSupportedFlashModes();
		// A flash mode is set only when all three modes exist, so cycleFlashMode can step through
		// FLASH_MODES without meeting an unsupported mode.
		if (flashModes != null &&
			flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) &&
			flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) &&
			flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			flashAvailable = true;
			params.setFlashMode(FLASH_MODES[flashModeIndex]);
		}
		
		// The preview size is chosen before the picture size because choosePictureSize matches the
		// preview's aspect ratio.
		previewSize = choosePreviewSize(params);
		params.setPreviewSize(previewSize.width, previewSize.height);

		params.setPreviewFormat(ImageFormat.NV21);

		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				autoFocusSupported = true;
				continuousFocus = true;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autoFocusSupported = true;
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}

		Camera.Size pictureSize = choosePictureSize(params, (float)previewSize.width / previewSize.height);
		params.setPictureSize(pictureSize.width, pictureSize.height);	
		params.setJpegQuality(90);
		
		camera.setParameters(params);
				
		maxZoom = 0;
		// Parameters are read again after setParameters so that maxZoom comes from the applied
		// configuration.
		params = camera.getParameters();
		if (params.isZoomSupported()) {
			maxZoom = params.getMaxZoom();
			camera.setParameters(params);
		}
			
		// NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400
		// bytes.
		previewBufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
	}

	/**
	 * Picks the tallest size whose height fits both the screen's short side and 1080, and among
	 * equal heights the smallest area; with dimen 1080 and sizes 1920x1080, 1440x1080, 1280x720 in
	 * that order it returns 1440x1080.
	 */
	private Camera.Size choosePreviewSize(Camera.Parameters params) {
		Camera.Size result = camera.new Size(0, 0);
		Camera.Size max = camera.new Size(0, 0);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dimen = Math.min(dm.widthPixels, dm.heightPixels);

		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		
		int minArea = Integer.MAX_VALUE;
		
		for (Camera.Size size : previewSizes) {
			int area = size.width * size.height;
			if (size.height > result.height && size.height <= dimen && size.height <= 1080 ||
				size.height == result.height && area < minArea) {
				result = size;
				minArea = area;
			}
			if (size.height > max.height)
				max = size;
		}
		
		// Every size exceeded the limits, so the tallest one seen is used.
		if (result.height == 0) {
			Log.w("CamActivity", "Using max preview size");
			logEvent("max_size_preview");
			result = max;
		}

		return result;
	}

	/**
	 * Front camera: the largest size within ±0.1 of the preview ratio. Back camera: the smallest
	 * size at least 2400 wide within that ratio. For a 4:3 preview, back sizes 4000x3000,
	 * 3264x2448 and 2048x1536 give 3264x2448.
	 */
	private Camera.Size choosePictureSize(Camera.Parameters params, float previewRatio) {
		Camera.Size result = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
		Camera.Size max = camera.new Size(0, 0);
		
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

		for (Camera.Size size : pictureSizes) {
			float ratio = (float)size.width / size.height;
			if (cameraId == frontCameraId) {
				if ((result.width == Integer.MAX_VALUE || (size.width > result.width && size.height > result.height)) &&
						ratio <= previewRatio + 0.1f && ratio >= previewRatio - 0.1f) {
					result = size;
				}
			}
			else
				if (size.width >= 2400 && size.width <= result.width && size.height <= result.height &&
					ratio <= previewRatio + 0.1f && ratio >= previewRatio - 0.1f) {
					result = size;
				}

			// max tracks a size not smaller in either dimension than the previous max; it is used
			// when no size matches the ratio.
			if (size.width >= max.width && size.height >= max.height)
				max = size;
		}
		
		if (result.width == Integer.MAX_VALUE) {
			result = max;
		}

		return result;
	}
	
	public class SavePictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {
			// A null JPEG counts as a failed capture; the restart is posted to the handler so it
			// runs after this callback returns.
			if (data == null) {
				showMessage(R.string.msg_save_error);
				handler.post(new Runnable() {
					public void run() {
						capturing = false;
						restartCamera();
					}
				}); 				
				
				return;
			}
			
			// capturing stays true here and is cleared by onSaveFinished.
			savePicture(data);
		}
	}
	
	public class EmptyPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	}
	
	public class EmptyShutterCallback implements Camera.ShutterCallback {
		public void onShutter() {
		}
	}

	/**
	 * saveResult 0 means success: the file is added to the media index, remembered as lastPath,
	 * shown in SavedActivity, and the effect number is reported. capturing is cleared on both
	 * outcomes.
	 */
	void onSaveFinished(int saveResult, int effect, String path) {
		dismissDialog("progress");
		
		if (saveResult != 0) {
			showMessage(R.string.msg_save_error);
		}
		else {
			getApp().scan(path);
			lastPath = path;
			openSavedActivity(path, previewPath());
			reportCount(String.format("%d", effect));
		}
		
		capturing = false;
	}
	
	/**
	 * The progress dialog stays up until onSaveFinished dismisses it. The file name comes from the
	 * current time. The front camera image is mirrored, and the last argument is the screen's
	 * short side in pixels.
	 */
	void savePicture(byte[] data) {
		showDialog("progress");
		new File(saveDir).mkdirs();
		String name = Constants.FILE_NAME_FORMAT.format(new Date());
		String path = String.format("%s/%s.jpg", saveDir, name);
		File workDir = getDir("work", MODE_PRIVATE);
		workDir.mkdirs();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		boolean mirror = cameraId == frontCameraId;
		Capture.save(data, path, computeRotation(), mirror,
				previewPath(), Math.min(dm.widthPixels, dm.heightPixels));
		glView.requestRender();
	}

	Button bindButton(int id) {
		Button result = findViewById(id);
		result.setOnClickListener(this);
		return result;
	}
	
	/**
	 * Sizes the preview as a square plus a 72dp strip. At 480 dpi the strip is 480*72/160 = 216
	 * px. On a 1080x1920 screen with bars of 150 and 300, the available 1470 is at least 1080+216,
	 * so the preview becomes 1080x1296 and the bottom bar gains 174/2 = 87 px once.
	 */
	void resizeContainers() {
		DisplayMetrics dm = getResources().getDisplayMetrics();		
		
		try {
			FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams)previewContainer.getLayoutParams();
			RelativeLayout.LayoutParams tcp = (RelativeLayout.LayoutParams)findViewById(R.id.top_container).getLayoutParams();
			RelativeLayout bottomContainer = findViewById(R.id.bottom_container);
			RelativeLayout.LayoutParams bcp = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
			
			int camFrameHeight = dm.densityDpi * 72 / DisplayMetrics.DENSITY_DEFAULT;
			int availableHeight = dm.heightPixels - tcp.height - bcp.height;
			int heightRemain = 0;
			
			if (availableHeight < dm.widthPixels + camFrameHeight) {
				// Too little height: the width shrinks so that the square plus the strip fill the
				// whole available height.
				plp.width = availableHeight - camFrameHeight;
				plp.height = availableHeight;
			}
			else {
				plp.width = dm.widthPixels;
				plp.height = dm.widthPixels + camFrameHeight;
				heightRemain = availableHeight - plp.height;
			}
			
			previewContainer.setLayoutParams(plp);
			
			RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams)focusImage.getLayoutParams();
			flp.topMargin = plp.width / 2 - flp.width / 2;
			focusImage.setLayoutParams(flp);
			
			if (!layoutAdjusted && heightRemain > 0) {
				bcp.height += heightRemain / 2;
				bottomContainer.setLayoutParams(bcp);
				layoutAdjusted = true;				
			}
			
			// Published so that SavedActivity can give its bottom bar the same height.
			LayoutState.getInstance().bottomHeight = bcp.height;			
			
			RelativeLayout co = findViewById(R.id.center_overlay_container);
			FrameLayout.LayoutParams op = (FrameLayout.LayoutParams)co.getLayoutParams();
			op.width = plp.width;
			op.height = plp.height;
			co.setLayoutParams(op);
		}
		catch (Exception e) {
			Log.e("CamActivity", "resizeContainers", e);
		}
	}

	void openSavedActivity(String fullPath, String previewPath) {
		Intent intent = new Intent(CamActivity.this, SavedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fullPath", fullPath);
		bundle.putString("previewPath", previewPath);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	void setFocusVisible(boolean visible) {
		focusVisible = visible;
		focusImage.setVisibility(visible ? View.VISIBLE : View.GONE);		
	}
	
	/**
	 * True when the sensor is mounted opposite to the usual way: a back camera at 270 degrees or a
	 * front camera at 90.
	 */
	boolean isReverseMounted(int id) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && info.orientation == 270 ||
			info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && info.orientation == 90) {
			return true;
		}
		return false;
	}
	
	/**
	 * dismissAllowingStateLoss lets this run from the broadcast receiver or onResume even after
	 * instance state has been saved.
	 */
	void dismissDialog(String tag) {
		DialogFragment fragment = (DialogFragment)getFragmentManager().findFragmentByTag(tag);
		if (fragment != null)
			fragment.dismissAllowingStateLoss();
	}

	/**
	 * Only the four known tags create a dialog, and any other tag shows nothing. The error dialog
	 * consumes errorCode and resets it to 0.
	 */
	void showDialog(String tag) {
		DialogFragment dialog = null;
		Bundle arg = null;
		
		if (tag == "progress") {
			dialog = new ProgressDialogFragment();
			dialog.setCancelable(false);
		}
		else
			if (tag == "error") {
				dialog = new ErrorDialogFragment();
				arg = new Bundle();
				arg.putInt("error", errorCode);
				errorCode = 0;
			}
			else
				if (tag == "rate") {
					dialog = new RateDialogFragment();
				}
				else
					if (tag == "info") {
						dialog = new InfoDialogFragment();					
					}
	
		if (dialog != null) {
			if (arg != null)
				dialog.setArguments(arg);
			dialog.show(getFragmentManager(), tag);
		}
	}	
	
	void refreshUi() {
		initViews();
		initListeners();
	}	
	
	/**
	 * Front 270 and back 90; reverse mounting gives 360 minus that, so a reversed front camera
	 * yields 90.
	 */
	int computeRotation() {
		int result = cameraId == frontCameraId ? 270 : 90;
		if (isReverseMounted(cameraId))
			result = 360 - result;
		return result;
	}
	
	/**
	 * If the camera cannot be opened, the -10 error dialog shows and camera stays null, which
	 * turns onClick and onTouch into no-ops. configureCamera must run before cameraPreview.start,
	 * which needs previewSize and previewBufferSize.
	 */
	void startPreview() {
		camera = openCamera();
		
		if (camera == null) {
			errorCode = -10;
			showDialog("error");
		}
		else {
			describeCameras();
			configureCamera();			
			camera.setErrorCallback(this);
			flashButton.setVisibility(flashAvailable ? View.VISIBLE : View.GONE);
			resizeContainers();

			try {
				cameraPreview.setMirrored(cameraId == frontCameraId);
				cameraPreview.setRotation(computeRotation());
				cameraPreview.start(camera, previewBufferSize, previewSize);
			}
			catch (Exception e) {
				Log.e("CamActivity", "Unable to start camera preview", e);
			}
		}
	}

	/**
	 * capturing is set before anything starts and cleared only if no picture could be started;
	 * with continuous focus, tryAutoFocus returns false, so the picture is taken at once.
	 */
	void capture() {
		capturing = true;
		if (!autoFocusSupported) {
			if (!takePicture()) {
				capturing = false;
			}
		}
		else {
			if (!tryAutoFocus()) {
				if (!takePicture()) {
					capturing = false;
				}
			}
		}
	}
	
	/**
	 * Only one-shot autofocus is started; the indicator stays visible until onAutoFocus hides it.
	 */
	boolean tryAutoFocus() {
		boolean result = false;
		
		if (camera != null && cameraPreview.isPreviewReady() && autoFocusSupported && !continuousFocus) {
			try {
				camera.autoFocus(this);
				setFocusVisible(true);
				result = true;				
			}
			catch (Exception e) {
				Log.e("CamActivity", "Autofocus failed", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false when there is no camera or takePicture throws. A refused picture shows the
	 * save error and leaves the preview as it was.
	 */
	boolean takePicture() {
		boolean result = false;
		
		if (camera != null) {
			try {
				// No raw callback; the postview result is discarded, and the JPEG goes to
				// savePictureCallback.
				camera.takePicture(shutterCallback, null, emptyPictureCallback, savePictureCallback);
				cameraPreview.beginCapture();
				result = true;
			}
			catch (Exception e) {
				Log.e("CamActivity", "Unable to take picture", e);
				showMessage(R.string.msg_save_error);
			}
		}
		
		return result;
	}

	/**
	 * Also fires after a tap-to-focus, when capturing is false and no picture is taken; the focus
	 * success flag is ignored, so a capture proceeds even if focusing failed.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		setFocusVisible(false);
		if (capturing && !takePicture()) {
			capturing = false;
		}
	}

	public void onClick(View view) {
		if (camera == null || capturing)
			return;
			
		int id = view.getId();
		if (view == glView) {
			tryAutoFocus();
		}
		else if (id == R.id.flash) {
			if (flashAvailable) {
				cycleFlashMode();
			}
		}
		else if (id == R.id.switch_cam) {
			// Toggles between the two found camera ids and reopens the camera with the new id.
			cameraId = cameraId == frontCameraId ? backCameraId : frontCameraId;
			setFocusVisible(false);
			restartCamera();
		}
		else if (id == R.id.info) {
			showDialog("info");
		}

	}	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			lastPath = savedInstanceState.getString("lastPath");
			cameraId = savedInstanceState.getInt("camId");
			flashModeIndex = savedInstanceState.getInt("flashMode");
		}

		handler = new Handler();
		saveDir = StorageUtil.getSaveDir(this);
		if (captureUninitialized) {
			Capture.onCreate(getApp(), getAssets(), saveDir);
			captureUninitialized = false;
		}
		savePictureCallback = new SavePictureCallback ();
		emptyPictureCallback = new EmptyPictureCallback();
		shutterCallback = new EmptyShutterCallback();
		timer = new Timer();
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CamActivity");
		
		setContentView(R.layout.main);
		shootButton = findViewById(R.id.shoot);
		shootButton.setOnTouchListener(this);
		flashButton = bindButton(R.id.flash);
		flashButton.setBackgroundDrawable(getResources().getDrawable(FLASH_ICONS[flashModeIndex]));
		switchButton = bindButton(R.id.switch_cam);
		infoButton = bindButton(R.id.info);
		focusImage = findViewById(R.id.focus);
		previewContainer = findViewById(R.id.preview_container);
		landscape = isLandscapeDisplay();
		
		findCameras();
		
		if (backCameraId >= 0 && frontCameraId >= 0)
			switchButton.setVisibility(View.VISIBLE);
		
		// A restored id is kept only if it matches a found camera; otherwise the back camera is
		// preferred, then the front one.
		if (savedInstanceState == null || 
			cameraId != backCameraId && cameraId != frontCameraId) {
			if (backCameraId >= 0)
				cameraId = backCameraId;
			else
				if (frontCameraId >= 0)
					cameraId = frontCameraId;
		}

		// A missing storage mount shows error -3, but setup still continues.
		if (!StorageUtil.isMounted()) {
			errorCode = -3;
			showDialog("error");
		}			
		
		cameraPreview = new CameraPreview(this, this);
		previewContainer.addView(cameraPreview);
		LayoutState.getInstance().densityDpi = getResources().getDisplayMetrics().densityDpi;
		
		glView = new RenderView(this, new FisheyeRenderer());
		glView.setOnClickListener(this);
		previewContainer.addView(glView);
		
		// The receiver lives until onDestroy, so save results sent while the activity is paused
		// still arrive.
		LocalBroadcastManager.getInstance(this).registerReceiver(callbackReceiver, new IntentFilter("callback"));
        refreshUi();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callbackReceiver);
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (wakeLock.isHeld())
			wakeLock.release();
		
		super.onDestroy();
	}

	/**
	 * Only a camera error during capture is reported; the camera is not restarted here.
	 */
	public void onError(int error, Camera camera) {
		Log.e("CamActivity", String.format("Camera error %d", error));
		if (capturing) {
			showMessage(R.string.msg_save_error);
			capturing = false;
		}
	}
	
	protected void onPause() {
		super.onPause();
		
	    // The camera is released on pause and reopened by startPreview in onResume; the wake lock
	    // is held only between those two calls.
	    pauseViews();
	    releaseCamera();
        wakeLock.release();
        glView.onPause();
	}
	
	protected void onResume() {
		super.onResume();				
		// Clears any progress dialog and capturing state left from a save interrupted by leaving
		// the screen.
		dismissDialog("progress");
		capturing = false;
		setFocusVisible(false);
		startPreview();
        wakeLock.acquire();
        glView.onResume();
		
		// Every 30th launch (30, 60, …), while not yet rated, the rate dialog is shown instead of
		// loadContent.
		if (launchCount > 0 && !RatingManager.isRated() && launchCount % 30 == 0)        		
			showDialog("rate");
		else {
			loadContent();
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastPath", lastPath);
		outState.putInt("camId", cameraId);	
		outState.putInt("flashMode", flashModeIndex);
	}
	
	public void onStart() {
		super.onStart();
		launchCount = RatingManager.getLaunchCount();
	}
	
	public void onStop() {
		super.onStop();
	}

	/**
	 * Capture starts on press-down, not release; returning false leaves the event to normal view
	 * handling.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (camera != null && view == shootButton) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					shootButton.setPressed(true);
					if (canCapture()) {
						capture();
					}
					break;
				case MotionEvent.ACTION_UP:
					shootButton.setPressed(false);
					break;
			}
		}

		return false;
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	void releaseCamera() {
		cameraPreview.stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Used after a camera switch and after a null JPEG; it reopens with the current cameraId.
	 */
	void restartCamera() {
		releaseCamera();
		startPreview();
	}
	
	boolean canCapture() {
		boolean result = false;
		if (!capturing && !focusVisible) {
			// Low free space shows -3 if storage is unmounted and -2 otherwise.
			if (StorageUtil.getFreeSpace() < 5) {
				if (!StorageUtil.isMounted())
					errorCode = -3;
				else
					errorCode = -2;
				showDialog("error");
			}
			else
				result = true;
		}
		return result;
	}
	
	void openMarketPage() {
		// Both rating actions mark the app as rated, which stops the prompt in onResume.
		RatingManager.setRated(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_url))));
	}

	void dismissRatePrompt() {
		RatingManager.setRated(true);
	}

	/**
	 * Returns null when the open fails; startPreview turns that into error -10.
	 */
	Camera openCamera() {
		Camera result = null;
		try {
			result = Camera.open(cameraId);
		}
		catch (Exception e) {
			Log.e("CamActivity", "Camera.open", e);
		}
		return result;
	}
	
	void cycleFlashMode() {
		try {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				// Steps auto → on → off → auto and keeps the button icon in step with the index.
				flashModeIndex ++;
				if (flashModeIndex >= FLASH_MODES.length)
					flashModeIndex = 0;
				params.setFlashMode(FLASH_MODES[flashModeIndex]);
				flashButton.setBackgroundDrawable(getResources().getDrawable(FLASH_ICONS[flashModeIndex]));
				camera.setParameters(params);
			}
		}
		catch (Exception e) {
			Log.e("CamActivity", "setFlashMode", e);
		}
	}
	
	boolean isLandscapeDisplay() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int w = dm.widthPixels;
		final int h = dm.heightPixels;
		// True when the display's unrotated shape is landscape: width ≥ height at rotation 0 or
		// 180, or width ≤ height at 90 or 270.
		return
			((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && w >= h) ||
			((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && w <= h);
	}
	
	/**
	 * Only the first camera of each facing is recorded.
	 */
	void findCameras() {
		int count = Camera.getNumberOfCameras();

		for (int i = 0; i < count; ++i) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0)
				backCameraId = i;

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0)
				frontCameraId = i;
		}			
	}
	
	void describeCameras() {
		StringBuffer buf = new StringBuffer();
		int count = Camera.getNumberOfCameras();

		for (int i = 0; i < count; ++i) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			// One entry per camera as index.facing.orientation=x; — for example
			// "0.0.90=x;1.1.270=x;".
			buf.append(String.format("%d.%d.%d=x;", i, info.facing, info.orientation));
		}
		
		logCameraInfo(buf.toString());
	}

	public void onRenderRequested() {
		glView.requestRender();
	}
}
