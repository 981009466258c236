/*
 * A GLES 2 surface that draws only when asked and offers each touch to Capture's menu before
 * normal view handling.
 */
package com.pelvavio.fisheye2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.pelvavio.lib.Capture;

public class RenderView extends GLSurfaceView {
	public RenderView(Context context, Renderer renderer) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		// In this mode a frame is drawn only when a render is requested or the surface changes, so
		// each preview frame needs a request, such as one from a RenderListener.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Touches go to the native effect menu and on to the view's own click handling, so a tap
	 * still focuses.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Capture.onMenuTouch((int)event.getX(), (int)event.getY(), event.getAction());
		return super.onTouchEvent(event);
	}
}
