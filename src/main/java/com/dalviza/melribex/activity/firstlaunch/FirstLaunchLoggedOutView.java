/*
 * Builds the logged-out first-launch screen. Each constructor calls initViews, which inflates the
 * layout into this LinearLayout and looks up the three sign-up buttons. It then puts white-tinted
 * icons on the left of the Facebook and Google buttons, attaches click handlers, and hides the
 * Google button outside the DEV and GP stores.
 */
package com.dalviza.melribex.activity.firstlaunch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.Config;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Graphics;

public class FirstLaunchLoggedOutView extends LinearLayout {

    public interface FirstLaunchLoggedOutListener {

    }

    /**
     * Starts as a SimpleFirstLaunchLoggedOutListener, so the field holds an object even if
     * setListener is never called.
     */
    private FirstLaunchLoggedOutListener listener = new SimpleFirstLaunchLoggedOutListener();

    private Button facebookButton;

    private Button googleButton;

    private TextView emailButton;

    /**
     * All three constructors end in initViews, so the child views exist whichever constructor the
     * layout inflater or code uses.
     */
    public FirstLaunchLoggedOutView(Context context) {
        super(context);
        initViews(context);
    }

    public FirstLaunchLoggedOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FirstLaunchLoggedOutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setListener(FirstLaunchLoggedOutListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        // Passing this as root attaches the inflated views as children of this layout, so the
        // findViewById calls below search that tree.
        inflate(context, R.layout.view_first_launch_logged_out, this);
        facebookButton = findViewById(R.id.register_with_facebook_button);
        googleButton = findViewById(R.id.register_with_google_button);
        emailButton = findViewById(R.id.register_with_email_button);

        final Drawable facebookIcon = getResources().getDrawable(R.drawable.fg_icon_facebook);
        Graphics.tintDrawable(facebookIcon, getResources().getColor(android.R.color.white));
        final int facebookIconSize = Graphics.dpToPx(15);
        // setCompoundDrawables draws with the drawable's current bounds, so a square of the
        // Graphics.dpToPx(15) size must be set first.
        facebookIcon.setBounds(0, 0, facebookIconSize, facebookIconSize);
        facebookButton.setCompoundDrawables(facebookIcon, null, null, null);

        final Drawable googleIcon = getResources().getDrawable(R.drawable.fg_icon_google_plus);
        Graphics.tintDrawable(googleIcon, getResources().getColor(android.R.color.white));
        final int googleIconSize = Graphics.dpToPx(16);
        googleIcon.setBounds(0, 0, googleIconSize, googleIconSize);
        googleButton.setCompoundDrawables(googleIcon, null, null, null);

        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        emailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The Google button stays visible only when currentStore equals DEV or GP; for any other
        // store it becomes GONE and takes no layout space.
        if (!Config.currentStore.equals(Config.AppStore.DEV) && !Config.currentStore.equals(Config.AppStore.GP)) {
            googleButton.setVisibility(View.GONE);
        }
    }

    private static class SimpleFirstLaunchLoggedOutListener implements FirstLaunchLoggedOutListener {

    }
}
