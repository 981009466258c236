/*
 * Shows an alert with only an OK button, whose message is chosen from the error code passed in its
 * arguments.
 */
package com.pelvavio.fisheye2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {
	/**
	 * The "error" argument is -2 for low space, -3 for missing storage, -10 for a camera that
	 * can't be opened.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is shown, or getArguments returns null and this
		// line throws.
		int error = getArguments().getInt("error");
		// Any code other than -2 and -3, -10 included, keeps this camera message.
		int message = R.string.error_camera;
		if (error == -2)
			message = R.string.error_no_space;
		else
			if (error == -3)
				message = R.string.error_no_storage;

		return new AlertDialog.Builder(getActivity())
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
