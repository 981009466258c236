/*
 * Forwards the GL surface's size and each frame request to Capture, so Java code draws nothing
 * itself.
 */
package com.pelvavio.fisheye2;

import android.opengl.GLSurfaceView;

import com.pelvavio.lib.Capture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drawing is done by the native Capture library.
 */
public class FisheyeRenderer implements GLSurfaceView.Renderer {
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// densityDpi stays 0 until something writes it to LayoutState, so it must be measured
		// before the surface reports its size.
		Capture.surface(width, height, LayoutState.getInstance().densityDpi);
	}

	public void onDrawFrame(GL10 gl) {
		Capture.draw();
	}
}
