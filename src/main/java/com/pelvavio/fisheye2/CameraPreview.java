/*
 * Couples a camera to a surface that may exist before or after the camera is handed over, and
 * whichever of start and surfaceCreated comes second starts the preview. One callback buffer is
 * queued. Each frame goes to Capture with the current rotation and mirroring, then the renderer is
 * asked to redraw and the same buffer is queued again. previewReady tells whether frames are
 * flowing, and beginCapture and stopPreview clear it.
 */
package com.pelvavio.fisheye2;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvavio.lib.Capture;

import java.io.IOException;

/**
 * The camera's preview display. Frames come back through the buffer callback and go to Capture,
 * which draws them in RenderView.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	RenderListener renderListener;
	Camera camera;
	Camera.Size size;
	int bufferSize;
	int rotation;
	boolean mirrored;
	boolean surfaceReady;
	boolean previewReady;

	public CameraPreview(Context context, RenderListener renderListener) {
		super(context);
		this.renderListener = renderListener;
		getHolder().addCallback(this);
	}

	void setRotation(int rotation) {
		this.rotation = rotation;
	}

	void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	/**
	 * The preview starts at once if the surface exists, else in surfaceCreated.
	 */
	void start(Camera camera, int bufferSize, Camera.Size size) throws IOException {
		this.camera = camera;
		this.bufferSize = bufferSize;
		this.size = size;
		if (surfaceReady)
			startCamera();
	}

	void startCamera() throws IOException {
		camera.setPreviewDisplay(getHolder());
		// Only this one buffer is ever queued, so the next frame arrives only after onPreviewFrame
		// hands it back; bufferSize must hold one preview frame of size.
		camera.addCallbackBuffer(new byte[bufferSize]);
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
		previewReady = true;
	}

	boolean isPreviewReady() {
		return previewReady;
	}

	/**
	 * The camera stops its preview while it takes a picture.
	 */
	void beginCapture() {
		previewReady = false;
	}

	void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			// Clearing camera keeps a later surfaceCreated from restarting a stopped camera; the
			// camera is not released here.
			camera = null;
		}
		previewReady = false;
	}

	/**
	 * The buffer goes back to the camera once Capture has the frame.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// size and rotation come from the latest start and setRotation calls, so start must run
		// before the first frame arrives.
		Capture.frame(data, size.width, size.height, rotation, mirrored);
		renderListener.onRenderRequested();
		camera.addCallbackBuffer(data);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			try {
				startCamera();
			}
			catch (IOException e) {
				Log.e("CameraPreview", "startCamera", e);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
