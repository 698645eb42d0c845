/*
 * TextView that cycles through a list of strings, fading each out and the next in. Its fields are
 * package-private so FadeOutListener can read the list, index, animations and running flag and
 * advance the loop.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalviza.melribex.R;

import java.util.ArrayList;
import java.util.List;

public class RotatingTextView extends TextView {

    /**
     * Pause in milliseconds between a fade-in ending and the next fade-out starting.
     */
    long timeoutMillis = 3000;

    boolean running = false;
    int index = 0;

    List<String> texts = new ArrayList<>();

    Animation fadeInAnimation = null;
    Animation fadeOutAnimation = null;

    public RotatingTextView(Context context) {
        super(context);
        initAnimations();
    }

    public RotatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public RotatingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    /**
     * FadeOutListener swaps listeners on these same animation objects each cycle.
     */
    private void initAnimations() {
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fg_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fg_fade_out);
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

}
