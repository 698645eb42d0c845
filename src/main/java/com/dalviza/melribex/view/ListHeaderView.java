/*
 * Inflates a header layout into this frame and keeps references to its title and call-to-action
 * text views. Callers set each text by resource id or string, and the call-to-action view is shown
 * only while its text is non-empty.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;

/**
 * Header row of a list: a title on the left and a call to action (such as "More") on the right.
 * An empty call to action is hidden.
 */
public class ListHeaderView extends FrameLayout {

    private TextView headerText;
    private TextView callToActionText;

    public ListHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this, so both text views are found before any setter uses them. The
     * inflated layout must contain both ids, or findViewById returns null.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_list_header, this);
        headerText = (TextView) findViewById(R.id.header_text);
        callToActionText = (TextView) findViewById(R.id.call_to_action_text);
    }

    public void setHeaderText(@StringRes int resId) {
        headerText.setText(resId);
    }

    public void setCallToActionText(@StringRes int resId) {
        setCallToActionText(getResources().getString(resId));
    }

    public void setCallToActionText(CharSequence text) {
        callToActionText.setText(text);
        // Null and empty text both set the view to GONE, so it leaves the layout entirely. Any
        // other text makes it visible again.
        callToActionText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
