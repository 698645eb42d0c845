/*
 * A FrameLayout that shows one status message in one of three styles: success with green text and
 * the ok icon, neutral with blue text and no icon, or error with red text and the error icon.
 * Every constructor calls init, which inflates the layout into this view and caches the three
 * child views that the setters use. Each string-resource overload resolves the text and then calls
 * its String counterpart.
 */
package com.dalviza.melribex.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;

public class StatusMessageView extends FrameLayout {

    private ImageView okIcon;
    private ImageView errorIcon;
    private TextView messageView;

    public StatusMessageView(Context context) {
        super(context);
        init(context);
    }

    public StatusMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        // Passing this view as the root attaches the inflated children to this FrameLayout, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.view_status_message, this);
        okIcon = (ImageView) findViewById(R.id.ok_icon);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        messageView = (TextView) findViewById(R.id.message);
    }

    public void setSuccessStatus(@StringRes int message) {
        // The text is resolved through the application context rather than this view's own
        // context.
        setSuccessStatus(MelribexApplication.getAppContext().getString(message));
    }

    public void setSuccessStatus(String message) {
        messageView.setText(message);
        messageView.setTextColor(getResources().getColor(R.color.fg_color_melribex_green_positive));
        okIcon.setVisibility(View.VISIBLE);
        // Both icons are set on every call, so switching from one status to another never leaves
        // the previous icon showing. GONE also frees the icon's space.
        errorIcon.setVisibility(View.GONE);
    }

    public void setNeutralStatus(@StringRes int message) {
        setNeutralStatus(MelribexApplication.getAppContext().getString(message));
    }

    public void setNeutralStatus(String message) {
        messageView.setText(message);
        messageView.setTextColor(getResources().getColor(R.color.fg_color_melribex_blue));
        okIcon.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
    }

    public void setErrorStatus(@StringRes int message) {
        setErrorStatus(MelribexApplication.getAppContext().getString(message));
    }

    public void setErrorStatus(String message) {
        messageView.setText(message);
        messageView.setTextColor(getResources().getColor(R.color.fg_color_melribex_red_negative));
        okIcon.setVisibility(View.GONE);
        errorIcon.setVisibility(View.VISIBLE);
    }

}
