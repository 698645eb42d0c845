/*
 * Styles a switch preference's row as it is bound, before the default binding runs. It walks the
 * row's view tree recursively and gives every group it reaches zero padding. Plain text views get
 * a size from an integer resource, 16dp of left padding and black text, and any switch it finds
 * has its checked-change listener cleared.
 */
package com.dalviza.melribex.fragment.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dalviza.melribex.R;

public class FgSwitchPreference extends SwitchPreference {
    @TargetApi(21)
    public FgSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FgSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FgSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FgSwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // Reduce the padding
        stylePreferenceViews((ViewGroup) view);
        // Continue with normal binding.
        super.onBindView(view);
    }

    // Clears the padding, styles the title text views and detaches the switch's change listener
    private void stylePreferenceViews(ViewGroup preferenceView) {
        // Guards the top-level call, since the cast in onBindView lets a null view through
        // unchanged.
        if (preferenceView == null) {
            return;
        }

        preferenceView.setPadding(0, 0, 0, 0);

        int viewChildCount = preferenceView.getChildCount();
        for (int i = 0; i < viewChildCount; ++i) {
            View child = preferenceView.getChildAt(i);
            // Stop at the first switch found in this group
            if (child instanceof Switch) {
                ((Switch) child).setOnCheckedChangeListener(null);
                // This break only ends the loop of the current group, so views after the switch in
                // the same group are left untouched. Groups further up keep being styled by their
                // callers' loops.
                break;
            } else if (child instanceof ViewGroup) {
                // Nested groups are handled depth first, and each one gets its own padding reset.
                stylePreferenceViews((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextSize(getContext().getResources().getInteger(R.integer.fg_preference_title_text_size_2));
                // Converts 16dp to pixels; for example, a density of 2.0 gives 32 px. Only the
                // left side receives it.
                final int textViewPadding = (int) (getContext().getResources().getDisplayMetrics().density * 16);
                textView.setPadding(textViewPadding, 0, 0, 0);
                textView.setTextColor(getContext().getResources().getColor(R.color.fg_color_black));
            }
        }
    }
}
