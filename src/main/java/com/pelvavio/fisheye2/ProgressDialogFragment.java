/*
 * An indeterminate spinner with the saving message; ShootTest expects no fragment tagged progress
 * once a save ends.
 */
package com.pelvavio.fisheye2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.msg_saving));
		return dialog;
	}
}
