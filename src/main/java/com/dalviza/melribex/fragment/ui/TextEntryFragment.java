/*
 * Shows a text input with cancel, done, clear and left, centre and right alignment buttons, and
 * hands the edited TextProperties back to the hosting activity, which must implement
 * TextPropertyListener. onAttach stores that activity as the callback before onCreateView reads
 * the starting properties, either from the saved Bundle or from callback.z(). Alignment clicks
 * write into the held TextProperties at once, but the typed text is only written in when done is
 * pressed. Both done and cancel pop the back stack and then call callback.a. While resumed, the
 * support action bar of an ActionBarActivity host is hidden.
 */
package com.dalviza.melribex.fragment.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.KeyboardUtils;
import com.dalviza.melribex.util.ColorPalette;
import com.dalviza.melribex.widget.TextPropertyListener;

public class TextEntryFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Assigned in onAttach; onCreateView on a fresh start and both done and cancel call it without
	 * a null check.
	 */
	private TextPropertyListener callback;

	private EditText textInput;
	private TextView cancelButton;
	private TextView doneButton;

	private ImageButton justifyLeftButton;
	private ImageButton justifyCenterButton;
	private ImageButton justifyRightButton;

	private View clearButton;

	/**
	 * Alignment is written here at once by setAlignment; text and font are written only in the
	 * done branch of onClick.
	 */
	private TextProperties textProperties;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        
        // Set up the view.
		final View v = inflater.inflate(R.layout.layout_text_entry, container, false);
		this.cancelButton = (TextView)v.findViewById(R.id.cancel);
		this.doneButton = (TextView)v.findViewById(R.id.done);
		this.textInput = (EditText)v.findViewById(R.id.user_text);
		this.clearButton = v.findViewById(R.id.clear_button);

		this.justifyLeftButton = (ImageButton)v.findViewById(R.id.justify_left);
		this.justifyCenterButton = (ImageButton)v.findViewById(R.id.justify_center);
		this.justifyRightButton = (ImageButton)v.findViewById(R.id.justify_right);

		this.cancelButton.setOnClickListener(this);
		this.doneButton.setOnClickListener(this);
		this.clearButton.setOnClickListener(this);
		this.justifyLeftButton.setOnClickListener(this);
		this.justifyCenterButton.setOnClickListener(this);
		this.justifyRightButton.setOnClickListener(this);
        
        // Restore the model object.
        if (savedInstanceState != null) {
            // On recreation the Bundle written by onSaveInstanceState under the same key is read
            // back, so an alignment chosen before the restart is kept.
            this.textProperties = TextProperties.a(savedInstanceState.getBundle("textProperties"));
        } else this.textProperties = this.callback.z();
                
        // Sets the model and the buttons together; an alignment other than LEFT, CENTER or RIGHT
        // is only stored, with no button activated and the gravity left unchanged.
        this.setAlignment(this.textProperties.f());

        final ColorPalette palette = ColorPalette.b();

		CharSequence textToEdit = this.textProperties.a();
		// When b() is true the field starts empty, whatever a() holds.
		if (this.textProperties.b()) {
    		textToEdit = "";
		} else {

        	// The placeholder "A" in the default font is edited as "Melribex".
			if (textToEdit.equals("A") && this.textProperties.e().equals(palette.c())) {
    			textToEdit = "Melribex";
			}
		}
		this.textInput.setText(textToEdit);
		return v;
	}

	@Override
    public void onResume() {
        super.onResume();

		// Runs on every resume, so the input regains focus after returning from another screen,
		// before being passed to KeyboardUtils.a.
		this.textInput.requestFocus();
        KeyboardUtils.a(this.textInput);

        // Hidden here and shown again in onPause; hosts that are not an ActionBarActivity are left
        // untouched.
        final ActionBarActivity a = this.getActionBarActivity();
        if (a != null) {
            a.getSupportActionBar().hide();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        final ActionBarActivity a = this.getActionBarActivity();
        if (a != null) {
            a.getSupportActionBar().show();
        }
	}

	@Override
	public void onClick(final View v) {

		// Compared by identity with the stored views, so clicks from any other view fall through
		// every branch and do nothing.
		if (v == this.cancelButton) {

			Log.i("Melribex/TextEntryFragment", "Dismissing text entry");
			KeyboardUtils.b(this.textInput);

			// popBackStack only schedules the removal, so the callback below still runs while this
			// fragment is attached.
			this.getActivity().getSupportFragmentManager().popBackStack();

			// Passes null instead of textProperties, so alignment changes made during this session
			// are not handed over.
			this.callback.a(null);
		} else if (v == this.doneButton) {

        	Log.i("Melribex/TextEntryFragment", "Finished with text entry");
        	final String textToEdit = this.textInput.getText().toString();

        	final ColorPalette palette = ColorPalette.b();

        	// Text of exactly "A" in the default font gets palette.d() applied. Any other text
        	// keeps its font. Because onCreateView shows that placeholder as "Melribex",
        	// accepting it unchanged saves "Melribex", not "A".
        	final boolean isMelribex = this.textProperties.e().equals(palette.c());
        	// For example, "A" in the font equal to palette.c() gets palette.d(); "A" in another
        	// font, or "AB" in the palette.c() font, keeps its font.
        	if (textToEdit.equals("A") && isMelribex) this.textProperties.a(palette.d());

			KeyboardUtils.b(this.textInput);

			this.getActivity().getSupportFragmentManager().popBackStack();
			// The text is stored after the pop is scheduled but before the listener receives the
			// object.
			this.textProperties.a(textToEdit, false);
			this.callback.a(this.textProperties);
		} else if (v == this.justifyLeftButton) {
			this.setAlignment(Align.LEFT);
		} else if (v == this.justifyCenterButton) {
			this.setAlignment(Align.CENTER);
		} else if (v == this.justifyRightButton) {
			this.setAlignment(Align.RIGHT);
		} else if (v == this.clearButton) {
			// Only the input is emptied; the model keeps its old text until done is pressed.
			this.textInput.setText("");
		}
	}

    private ActionBarActivity getActionBarActivity() {
        // isAssignableFrom accepts subclasses of ActionBarActivity too.
        return (ActionBarActivity.class.isAssignableFrom(
                this.getActivity().getClass()) ? (ActionBarActivity)this.getActivity() : null);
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

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves through h(); onCreateView reads it back with TextProperties.a.
		outState.putBundle("textProperties", this.textProperties.h());
	}

    /**
     * For LEFT, CENTER and RIGHT exactly one button ends activated and gets Color.WHITE passed to
     * DrawableUtils.a, the other two get Color.BLACK; CENTER maps to Gravity.CENTER_HORIZONTAL.
     */
    private void setAlignment(final Align alignment) {
        this.textProperties.a(alignment);
    	if (alignment == Align.LEFT) {
    		this.justifyLeftButton.setActivated(true);
    		this.justifyCenterButton.setActivated(false);
    		this.justifyRightButton.setActivated(false);
            DrawableUtils.a(this.justifyLeftButton.getDrawable(), Color.WHITE);
            DrawableUtils.a(this.justifyCenterButton.getDrawable(), Color.BLACK);
            DrawableUtils.a(this.justifyRightButton.getDrawable(), Color.BLACK);
    		this.textInput.setGravity(Gravity.LEFT);
    	} else if (alignment == Align.CENTER) {
    		this.justifyLeftButton.setActivated(false);
    		this.justifyCenterButton.setActivated(true);
    		this.justifyRightButton.setActivated(false);
            DrawableUtils.a(this.justifyLeftButton.getDrawable(), Color.BLACK);
            DrawableUtils.a(this.justifyCenterButton.getDrawable(), Color.WHITE);
            DrawableUtils.a(this.justifyRightButton.getDrawable(), Color.BLACK);
    		this.textInput.setGravity(Gravity.CENTER_HORIZONTAL);
    	} else if (alignment == Align.RIGHT) {
    		this.justifyLeftButton.setActivated(false);
    		this.justifyCenterButton.setActivated(false);
    		this.justifyRightButton.setActivated(true);
            DrawableUtils.a(this.justifyLeftButton.getDrawable(), Color.BLACK);
            DrawableUtils.a(this.justifyCenterButton.getDrawable(), Color.BLACK);
            DrawableUtils.a(this.justifyRightButton.getDrawable(), Color.WHITE);
    		this.textInput.setGravity(Gravity.RIGHT);
    	}
    }

    public static void show(final FragmentActivity activity) {

        // A new instance is added on each call, with an unnamed back stack entry, so back or
        // popBackStack removes it.
        final TextEntryFragment fragment = new TextEntryFragment();
		final FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction()
            .addToBackStack(null)
            .add(R.id.text_entry_fragment, fragment)
            .commit();
        // Runs the commit now, so the fragment's views exist when show returns.
        fm.executePendingTransactions();
    }
}
