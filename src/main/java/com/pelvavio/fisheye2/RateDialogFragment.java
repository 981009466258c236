/*
 * Asks for a rating with two buttons and hands each answer to CamActivity, which opens the market
 * page or dismisses the prompt.
 */
package com.pelvavio.fisheye2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class RateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate_now, this)
			.setNegativeButton(R.string.rate_later, this)
			.create();
	}

	public void onClick(DialogInterface dialog, int which) {
		// The cast ties this fragment to CamActivity; shown from any other activity, it would
		// throw on click.
		CamActivity activity = (CamActivity)getActivity();
		// The dialog has only these two buttons, so every answer other than the positive one is
		// treated as later, which RatingTest expects to mark the app rated too.
		if (which == DialogInterface.BUTTON_POSITIVE)
			activity.openMarketPage();
		else
			activity.dismissRatePrompt();
	}
}
