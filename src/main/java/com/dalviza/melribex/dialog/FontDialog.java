/*
 * Shows a list of all fonts held by FontManager, each row drawn in its own typeface. The tapped
 * font goes to the hosting activity together with the request id passed to show. A title can be
 * set before or after attaching: a resource id given early is kept in titleRes and resolved in
 * onAttach. The resolved text survives recreation through the saved-state bundle.
 */
package com.dalviza.melribex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.FontManager;

public class FontDialog extends DialogFragment {

	/**
	 * Receives the chosen Font and requestId, which stays -1 when the dialog was shown without one
	 * of the three-argument show methods.
	 */
	public static interface OnFontSelectedListener {
		public void onFontSelected(Font font, int requestId);
	}

	private static final String STATE_TITLE = "title";

	private String title;
	/**
	 * Nonzero only while a resource title waits for an activity to resolve it; cleared once turned
	 * into text.
	 */
	private int titleRes;
	private OnFontSelectedListener listener;
	private int requestId;

	public FontDialog() {
		requestId = -1;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if (titleRes != 0) {
			title = activity.getString(titleRes);
			titleRes = 0;
		}

		// A host that does not implement the listener fails at attach time rather than at the
		// first click.
		if (!OnFontSelectedListener.class.isInstance(activity)) {
			throw new IllegalStateException("Activity must implement OnFontSelectedListener");
		}
		listener = OnFontSelectedListener.class.cast(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a click arriving after detach, which onItemClick checks for, does not
		// reach a destroyed activity.
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog ret = super.onCreateDialog(savedInstanceState);

		// Restore any state we may have
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(STATE_TITLE);
		}

		if (title == null) {
			// requestFeature has to run before the dialog gets its content, which is why the title
			// bar is removed here in onCreateDialog.
			ret.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		else {
			ret.setTitle(title);
		}
		return ret;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_font, container);
		final ListView lstTypeFace = ListView.class.cast(view.findViewById(R.id.lstTypeFace));

		final FontManager mgr = FontManager.getInstance();
		lstTypeFace.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				// Reuses convertView when the list offers one; the row layout's root must be a
				// TextView because of the cast below.
				final View itemView =
						(convertView == null)? inflater.inflate(R.layout.dialog_font_selection, container) : convertView;

				final Font font = mgr.fonts.get(position);
				final TextView textView = TextView.class.cast(itemView);
				textView.setTypeface(font.typeface);
				textView.setText(font.title);
				return textView;
			}

			@Override
			public long getItemId(final int position) {
				// The row position doubles as the id, since fonts carry no ids of their own.
				return position;
			}

			@Override
			public Object getItem(final int position) {
				return mgr.fonts.get(position);
			}

			@Override
			public int getCount() {
				return mgr.fonts.size();
			}

		});

		lstTypeFace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				if (listener != null) {
					listener.onFontSelected(mgr.fonts.get(position), requestId);
				}
				// dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws
				// once the activity state has been saved.
				dismissAllowingStateLoss();
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		// Stores the resolved title text so onCreateDialog can restore it after recreation.
		savedInstanceState.putString(STATE_TITLE, this.title);
		super.onSaveInstanceState(savedInstanceState);
	}

	public FontDialog setTitle(final int res) {
		// Without an activity getString cannot resolve the id, so it is parked in titleRes until
		// onAttach.
		if (getActivity() == null) {
			titleRes = res;
			return this;
		}
		return setTitle(getString(res));
	}

	public FontDialog setTitle(final String title) {
		this.title = title;
		// Clearing titleRes keeps a later onAttach from replacing this explicit text with an older
		// resource title.
		titleRes = 0;

		final Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setTitle(title);
		}
		return this;
	}

	public void show(final FragmentManager manager, final String tag, final int requestId) {
		// Stored before showing so the click handler reports this id.
		this.requestId = requestId;
		super.show(manager, tag);
	}

	public int show(final FragmentTransaction transaction, final String tag, final int requestId) {
		this.requestId = requestId;
		return super.show(transaction, tag);
	}
}
