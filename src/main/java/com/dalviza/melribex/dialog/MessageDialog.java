/*
 * Shows a plain AlertDialog built from a title, message and icon kept in fields. Each setter
 * stores its value and, when the dialog already exists, also pushes it to the live AlertDialog, so
 * the setters work both before show, via onCreateDialog, and after it.
 */
package com.dalviza.melribex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MessageDialog extends DialogFragment {

	private String title;
	private String message;
	private int icon;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new AlertDialog.Builder(this.getActivity())
				.setTitle(this.title)
				.setMessage(this.message)
				.setIcon(this.icon)
				.create();
	}

	public MessageDialog setTitle(final String title) {
		this.title = title;
		final Dialog d = this.getDialog();
		if (d != null) {
			// The cast holds because onCreateDialog always builds an AlertDialog.
			AlertDialog.class.cast(d).setTitle(title);
		}
		return this;
	}

	public MessageDialog setMessage(final String message) {
		this.message = message;
		final Dialog d = this.getDialog();
		if (d != null) {
			AlertDialog.class.cast(d).setMessage(message);
		}
		return this;
	}

	public MessageDialog setIcon(final int icon) {
		this.icon = icon;
		final Dialog d = this.getDialog();
		if (d != null) {
			AlertDialog.class.cast(d).setIcon(icon);
		}
		return this;
	}
}
