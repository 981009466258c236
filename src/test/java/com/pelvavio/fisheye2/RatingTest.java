/*
 * Checks the rate prompt and the info button. answerRatePrompt writes a launch count into
 * AppStorage's preferences, starts the activity and presses one button on the dialog tagged rate.
 * The two tests differ only in the count and the button.
 */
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
	CamActivity answerRatePrompt(int launchCount, int button) {
		// The application has already counted this process's launch, so the activity sees exactly
		// this value; commit writes at once, before start reads it.
		RatingManager.app.getStorage().prefs.edit().putInt("launchCount", launchCount).commit();
		CamActivity activity = start();
		DialogFragment rate = (DialogFragment)activity.getFragmentManager().findFragmentByTag("rate");
		((AlertDialog)rate.getDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@Test
	public void thirtiethLaunchAsksToRateOnce() {
		// A count of 30 must bring up the prompt; the positive answer opens a view intent and sets
		// rated.
		CamActivity activity = answerRatePrompt(30, DialogInterface.BUTTON_POSITIVE);

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pelvavio.fisheye2", market.getDataString());
		assertTrue(RatingManager.isRated());
		// After rating, a pause and resume must not bring the prompt back.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertNull(activity.getFragmentManager().findFragmentByTag("rate"));
	}

	@Test
	public void laterDismissesForGood() {
		// A count of 60 also prompts; later still sets rated, and no activity is started.
		CamActivity activity = answerRatePrompt(60, DialogInterface.BUTTON_NEGATIVE);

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
