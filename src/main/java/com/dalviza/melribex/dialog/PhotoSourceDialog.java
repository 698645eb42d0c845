/*
 * Offers the photo sources from the fg_strings_photo_sources array resource as a list dialog and
 * passes the chosen label to the host activity. The host must implement PhotoSourceDialogListener,
 * which onAttach checks, and the fragment is its own click listener.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dalviza.melribex.R;

public class PhotoSourceDialog extends DialogFragment implements DialogInterface.OnClickListener {

	public static interface PhotoSourceDialogListener {
		public void onPhotoSourceSelected(String title);
	}

	private PhotoSourceDialogListener listener;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (!PhotoSourceDialogListener.class.isInstance(activity)) {
			throw new IllegalStateException("Activity must implement PhotoSourceDialogListener");
		}
		listener = PhotoSourceDialogListener.class.cast(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setItems(R.array.fg_strings_photo_sources, this)
				.create();
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// which is the index of the tapped item in the same array given to setItems, so reading
		// the array again maps it back to its label; which 1 gives the second string.
		final String[] strings = getResources().getStringArray(R.array.fg_strings_photo_sources);
		final String choice = strings[which];
		// The listener is null after onDetach, so a click arriving then is dropped.
		if (listener != null) {
			listener.onPhotoSourceSelected(choice);
		}
	}
}
