/*
 * Static access to AppStorage through the application that AppStorage's constructor places in app.
 */
package com.pelvavio.fisheye2;

public class RatingManager {
	static CamApplication app;

	static boolean isRated() {
		return app.getStorage().isRated();
	}

	static void setRated(boolean rated) {
		app.getStorage().setRated(rated);
	}

	static int getLaunchCount() {
		return app.getStorage().getLaunchCount();
	}
}
