/*
 * One instance, created eagerly; both fields stay 0 until written and last as long as the process.
 */
package com.pelvavio.fisheye2;

/**
 * Layout values CamActivity measures and SavedActivity and FisheyeRenderer read.
 */
public class LayoutState {
	static LayoutState instance = new LayoutState();

	int bottomHeight;
	int densityDpi;

	static LayoutState getInstance() {
		return instance;
	}
}
