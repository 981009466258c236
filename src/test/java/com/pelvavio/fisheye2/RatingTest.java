package com.pelvavio.fisheye2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class RatingTest extends CamTestBase {
	@Test
	public void thirtiethLaunchAsksToRateOnce() {
		RatingManager.app.getStorage().prefs.edit().putInt("launchCount", 30).commit();
		CamActivity activity = start();
		DialogFragment rate = (DialogFragment)activity.getFragmentManager().findFragmentByTag("rate");
		((AlertDialog)rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pelvavio.fisheye2", market.getDataString());
		assertTrue(RatingManager.isRated());
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertNull(activity.getFragmentManager().findFragmentByTag("rate"));
	}

	@Test
	public void laterDismissesForGood() {
		RatingManager.app.getStorage().prefs.edit().putInt("launchCount", 60).commit();
		CamActivity activity = start();
		DialogFragment rate = (DialogFragment)activity.getFragmentManager().findFragmentByTag("rate");
		((AlertDialog)rate.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(RatingManager.isRated());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void infoButtonOpensInfoDialog() {
		CamActivity activity = start();
		activity.infoButton.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getFragmentManager().findFragmentByTag("info") instanceof InfoDialogFragment);
	}
}
