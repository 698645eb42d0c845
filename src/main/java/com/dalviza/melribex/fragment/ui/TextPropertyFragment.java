/*
 * Shows a text property bar with font and color buttons that expands into a font list or a color
 * picker. The mode comes from the fragment arguments; a click on a collapsed instance does not
 * expand it in place but replaces it with a new instance in the chosen mode on top of the back
 * stack, so done or back returns to the bar. Color picks and font list clicks go through
 * FontItemClickListener and onColorSelected, which change the listener's properties. show and hide
 * manage the back stack entry named "textPropertyFragment", and hide pops it together with any
 * expanded instances above it.
 */
package com.dalviza.melribex.fragment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.ColorPalette;
import com.dalviza.melribex.view.ColorPickerImageView;
import com.dalviza.melribex.view.ColorPickerListener;
import com.dalviza.melribex.view.FontListAdapter;
import com.dalviza.melribex.widget.TextPropertyListener;

public class TextPropertyFragment extends BaseFragment implements View.OnClickListener, ColorPickerListener {
	/**
	 * Used when no arguments are set; newInstance always sets one.
	 */
	private PropertyMode mode = PropertyMode.CollapsedBar;

	TextPropertyListener callback;

	private ListView fontList;
	private ColorPickerImageView colorPicker;

	private ImageButton fontButton;
	private ImageButton colorButton;

	private TextView doneButton;

    /**
     * The mode is kept in the arguments, so onCreate reads it again when the fragment is
     * recreated.
     */
    private static TextPropertyFragment newInstance(final PropertyMode mode) {
        final TextPropertyFragment f = new TextPropertyFragment();

        // Supply the mode as an argument.
        final Bundle args = new Bundle(2);
        args.putSerializable("mode", mode);
        f.setArguments(args);

        return f;
    }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            // Overrides the CollapsedBar default with the mode given to newInstance.
            this.mode = (PropertyMode)this.getArguments().getSerializable("mode");
        }
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.layout_text_property, container, false);
		this.fontButton = (ImageButton)v.findViewById(R.id.font_button);
		this.colorButton = (ImageButton)v.findViewById(R.id.color_button);
		this.doneButton = (TextView)v.findViewById(R.id.done);
		this.fontList = (ListView)v.findViewById(R.id.font_list);
		this.colorPicker = (ColorPickerImageView)v.findViewById(R.id.color_picker);

		this.fontButton.setOnClickListener(this);
		this.colorButton.setOnClickListener(this);
		this.doneButton.setOnClickListener(this);

        // Restore the model object.
        final TextProperties currentProps = savedInstanceState != null ?
                TextProperties.a(savedInstanceState.getBundle("textProperties")) :
                    this.callback.z();

        final FontListAdapter fontAdapter = new FontListAdapter();

        // Reset the selected font in the font list
        final Font font = currentProps.e();
        // The font equal to palette.c() is not looked up in the list; the adapter gets index -1
        // instead.
        if (font.equals(ColorPalette.b().c())) {
			// Default font
			fontAdapter.a(-1);
        } else {
        	// Linear search over the adapter; null items are skipped and the first equal font
        	// wins.
        	boolean found = false;
        	for (int i = 0; i < fontAdapter.getCount(); i++) {
        		final Font f = (Font)fontAdapter.getItem(i);
        		if (f != null && f.equals(font)) {
        			fontAdapter.a(i);
        			found = true;
        			break;
        		}
        	}
        	// A font that is neither palette.c() nor in the adapter aborts view creation.
        	if (!found) throw new IllegalStateException("Could not find font: " + font.c);
        }

        this.fontList.setAdapter(fontAdapter);
        this.fontList.setOnItemClickListener(new FontItemClickListener(this, fontAdapter));

		this.colorPicker.a(this);

		// Called with this instance's own mode, so it always takes the in-place branch of setMode
		// here and only lays out the views.
		this.setMode(this.mode);

		return v;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves callback.z() rather than a field, because this fragment keeps no copy of the
		// properties.
		outState.putBundle("textProperties", this.callback.z().h());
	}

	@Override
	public void onClick(final View v) {
		// Pops one entry; from an expanded instance that returns to the collapsed bar beneath it.
		if (v == this.doneButton) {
			this.getActivity().getSupportFragmentManager().popBackStack();
		} else if (v == this.fontButton) {
			this.setMode(PropertyMode.Font);
		} else if (v == this.colorButton) {
			this.setMode(PropertyMode.Color);
		}
	}

	@Override
	public final void onColorSelected(final int newColor) {
		// Each pick is written with a(newColor) and handed back at once, so done has nothing left
		// to commit.
		final TextProperties currentProps = this.callback.z();
		currentProps.a(newColor);
		this.callback.a(currentProps);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			this.callback = (TextPropertyListener)activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TextPropertyInterface");
		}
	}

	/**
     * Adds a TextPropertyFragment in the collapsed bar mode,
     * unless one is already visible.
     */
    public static void show(final FragmentActivity activity) {

		final FragmentManager fm = activity.getSupportFragmentManager();
		TextPropertyFragment fragment = (TextPropertyFragment)fm.findFragmentById(R.id.text_property_fragment);

		// Only add the fragment if it isn't already visible
		if (fragment == null || !fragment.isVisible())
		{
	        fragment = TextPropertyFragment.newInstance(PropertyMode.CollapsedBar);
	        fm.beginTransaction()
	            .addToBackStack("textPropertyFragment")
	            .add(R.id.text_property_fragment, fragment)
	            .commit();
	        fm.executePendingTransactions();
		}
    }

    public static void hide(final FragmentActivity activity) {
		final FragmentManager fm = activity.getSupportFragmentManager();
		// POP_BACK_STACK_INCLUSIVE removes the named entry and everything above it, including the
		// unnamed entries added by setMode, and does so before returning.
		if (fm.findFragmentById(R.id.text_property_fragment) != null) fm.popBackStackImmediate("textPropertyFragment",
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void setMode(final PropertyMode newMode) {

    	// Only a collapsed instance leaving CollapsedBar creates a new fragment; for example,
    	// collapsed then Font pushes a Font instance, and a later color click there switches
    	// panels in place, since this.mode is never changed here.
    	if (this.mode == PropertyMode.CollapsedBar &&
    			newMode != PropertyMode.CollapsedBar) {

	        final TextPropertyFragment fragment = TextPropertyFragment.newInstance(newMode);
	        this.getActivity().getSupportFragmentManager()
	            .beginTransaction()
	            .addToBackStack(null)
	            .replace(R.id.text_property_fragment, fragment)
	            .commit();
    	} else {

            // Both are cleared first so at most one is activated after the switch.
            this.colorButton.setActivated(false);
            this.fontButton.setActivated(false);

    		switch (newMode) {
    			case CollapsedBar:
    				this.colorPicker.setVisibility(View.GONE);
    				this.fontList.setVisibility(View.GONE);
    				// INVISIBLE keeps the done button's space in the layout, while the panels use
    				// GONE and take none.
    				this.doneButton.setVisibility(View.INVISIBLE);

    				this.colorButton.setActivated(false);
    				this.fontButton.setActivated(false);
    				break;
    			case Color:
    				this.colorPicker.setVisibility(View.VISIBLE);
    				this.fontList.setVisibility(View.GONE);
    				this.doneButton.setVisibility(View.VISIBLE);

    				this.colorButton.setActivated(true);
    				break;
    			case Font:
    				this.colorPicker.setVisibility(View.GONE);
    				this.fontList.setVisibility(View.VISIBLE);
    				this.doneButton.setVisibility(View.VISIBLE);

    				this.fontButton.setActivated(true);
    				break;
    		}
    	}

    }

}
