/*
 * A list-style preference that shows its choices in a bottom sheet. Entries, values, summary
 * format and sheet title come from styled attributes. A click opens a sheet with the title and one
 * item per entry, and picking an entry stores and persists its value, then calls the change
 * listener. The summary is built from the selected entry's label through summaryFormat when both
 * exist.
 */
package com.dalviza.melribex.fragment.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.BottomSheetDialogs;

public class BottomSheetPreference extends Preference {
    /**
     * Parallel to entryValues: the label at index i belongs to the value at index i, and onClick
     * reads both arrays by the same index.
     */
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String         summaryFormat;
    private String         title;
    private String         value;
    /**
     * Marks that a value was assigned once, so the first setValue persists even when the value
     * equals the current one, such as null.
     */
    private boolean        valueSet;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomSheetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public BottomSheetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public BottomSheetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public BottomSheetPreference(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetPreference, defStyleAttr, defStyleRes);
        entries = a.getTextArray(0);
        entryValues = a.getTextArray(3);
        summaryFormat = a.getString(2);
        title = a.getString(1);
        // The TypedArray must be recycled after reading. The custom layout is applied in every
        // constructor path.
        a.recycle();
        setLayoutResource(R.layout.layout_preference_item);
    }

    /**
     * Persists when the value changes or on first assignment, but calls notifyChanged (which
     * redraws the summary) only on an actual change. It does not consult the change listener.
     */
    final void setValue(String value) {
        final boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !valueSet) {
            this.value = value;
            valueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    @Override
    public CharSequence getSummary() {
        // Example: entries {"Small","Large"}, values {"s","l"}, format "Size: %s" and value "l"
        // give index 1 and the summary "Size: Large". An unknown value or a missing format falls
        // back to the stored summary.
        int index = findIndexOfValue(value);
        String entry = index >= 0 && entries != null ? entries[index] + "" : null;
        if (summaryFormat != null && entry != null) {
            return String.format(summaryFormat, entry);
        }

        return super.getSummary();
    }

    @Override
    public void setSummary(CharSequence summary) {
        // A later non-null summary also becomes the format string, and null clears the format, so
        // getSummary then uses the plain summary.
        super.setSummary(summary);
        if (summary == null && summaryFormat != null) {
            summaryFormat = null;
        } else if (summary != null && !summary.equals(summaryFormat)) {
            summaryFormat = summary.toString();
        }
    }

    public final void setValueIndex(int index) {
        // Throws if index is outside entryValues or if entryValues is null.
        setValue(entryValues[index].toString());
    }

    public final int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            // Scanning from the end means duplicate values resolve to the last matching index.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onClick() {
        // The title is added as the first sheet item, ahead of the entries.
        BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(getContext()).addItem(title);
        // entries and entryValues must be non-null here.
        for (int i = 0; i < entries.length; i += 1) {
            final String s = entries[i].toString();
            final String v = entryValues[i].toString();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An entry whose label equals the cancel string, ignoring case, only closes
                    // the sheet. Otherwise the value is already stored before the listener runs,
                    // and the listener's return value is ignored.
                    if (!getContext().getResources().getString(R.string.fg_string_cancel).equalsIgnoreCase(s)) {
                        setValue(v);
                        if (getOnPreferenceChangeListener() != null) {
                            getOnPreferenceChangeListener().onPreferenceChange(BottomSheetPreference.this, v);
                        }
                    }
                }
            };
            builder.addItem(entries[i].toString(), 0, listener);
        }
        builder.create().show();
    }
}
