/*
 * An alert titled with the app name that shows the info text; OK only dismisses it, because its
 * listener is null.
 */
package com.pelvavio.fisheye2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class InfoDialogFragment extends DialogFragment {
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.app_name)
			.setMessage(R.string.info_text)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
