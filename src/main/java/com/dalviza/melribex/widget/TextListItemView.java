/*
 * List row that inflates a layout with a title and a description text view into a horizontal,
 * vertically centred LinearLayout. Text comes from the title and description XML attributes when
 * the view is inflated, or from the two setters in code.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;

public class TextListItemView extends LinearLayout {

    private TextView titleView;
    private TextView descriptionView;

    public TextListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
        // Attributes are applied after initialize because they write into the text views it finds.
        applyAttributes(attrs);
    }

    public TextListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        applyAttributes(attrs);
    }

    public TextListItemView(Context context) {
        super(context);
        // With no AttributeSet, the texts stay as the inflated layout defines them until a setter
        // is called.
        initialize(context);
    }

    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(context, R.layout.layout_text_list_item, this);
        titleView = (TextView) findViewById(R.id.txtTitle);
        descriptionView = (TextView) findViewById(R.id.txtInfo);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Reads only the TextListItemView styleable with no default style; a missing attribute
        // gives null text.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.TextListItemView, 0, 0);
        try {
            titleView.setText(a.getString(R.styleable.TextListItemView_title));
            descriptionView.setText(a.getString(R.styleable.TextListItemView_description));
        } finally {
            // recycle runs in finally, so the TypedArray is returned even if setText throws.
            a.recycle();
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setDescriptionText(String description) {
        descriptionView.setText(description);
    }
}
