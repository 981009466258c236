/*
 * Called once per preview frame, so an implementation runs at the preview frame rate.
 */
package com.pelvavio.fisheye2;

/**
 * Asked by CameraPreview for a redraw once a frame has gone to Capture.
 */
public interface RenderListener {
	void onRenderRequested();
}
