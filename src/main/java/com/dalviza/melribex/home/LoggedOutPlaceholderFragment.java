/*
 * A fragment with no options menu that only inflates the logged-out placeholder layout, inheriting
 * tracking and relay support from MainFragment.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;

public class LoggedOutPlaceholderFragment extends MainFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this screen from adding items to the host toolbar menu.
		setHasOptionsMenu(false);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		return inflater.inflate(R.layout.fragment_logged_out_placeholder, container, false);
	}
}
