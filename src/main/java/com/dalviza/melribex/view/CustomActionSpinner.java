package com.dalviza.melribex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.dalviza.melribex.R;

import rx.functions.Action0;

/**
 * A spinner that looks like the toolbar's spinners but runs an action when tapped instead of
 * opening its drop-down. Without an action it behaves as a plain spinner.
 */
public class CustomActionSpinner extends AppCompatSpinner {
    private Action0 performClickAction;

    public CustomActionSpinner(final Context context) {
        super(context);
    }

    public CustomActionSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The one-entry adapter the spinner shows: its label, in the toolbar's spinner style.
     */
    public static SpinnerAdapter createAdapter(final Context context) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item,
                new String[]{context.getString(R.string.fg_string_sort)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void setPerformClickAction(final Action0 performClickAction) {
        this.performClickAction = performClickAction;
    }

    @Override
    public boolean performClick() {
        if (performClickAction == null) {
            return super.performClick();
        }
        performClickAction.call();
        return true;
    }
}
