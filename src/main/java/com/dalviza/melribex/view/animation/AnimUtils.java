/*
 * Plays a view animation resource on a view while switching its visibility. fadeIn runs only on a
 * view that is not VISIBLE and shows it as the animation starts. fadeOut runs only on a VISIBLE
 * view and applies the target visibility when the animation ends. Both load the resource through
 * AnimationUtils with fill-after set, and clear the animation from the view at the end.
 */
package com.dalviza.melribex.view.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimUtils {

    public static void fadeIn(final View view, Context context, int animRes) {
        // Same as the four-argument form with no completion callback.
        fadeIn(view, context, animRes, null);
    }

    public static void fadeIn(final View view, Context context, int animRes, final Runnable runnable) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, animRes);
            // Fill-after keeps the last frame applied until onAnimationEnd clears the animation.
            anim.setFillAfter(true);
            anim.setAnimationListener(new AbstractAnimationListener() {
                Runnable startAction = null;
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is set when the animation starts rather than when it ends, so the
                    // view can be seen while the fade-in plays.
                    view.setVisibility(View.VISIBLE);

                    if (startAction != null) {
                        startAction.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The retained final frame is removed before the caller's runnable runs.
                    view.clearAnimation();

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
            view.startAnimation(anim);
        }
    }

    public static void fadeOut(final View view, Context context, int animRes) {
        // The end visibility defaults to GONE, so the view also gives up its layout space.
        fadeOut(view, context, animRes, View.GONE);
    }

    public static void fadeOut(final View view, Context context, int animRes, final int visibility) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, animRes);
            anim.setFillAfter(true);
            anim.setAnimationListener(new AbstractAnimationListener() {
                Runnable startAction = null;
                Runnable endAction = null;
                @Override
                public void onAnimationStart(Animation animation) {
                    if (startAction != null) {
                        startAction.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only after the animation has played. A view that is
                    // already not VISIBLE is skipped by the guard above.
                    view.setVisibility(visibility);
                    view.clearAnimation();

                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * Plays the animation once on the view and leaves its visibility as it is; a null view is a
     * no-op.
     */
    public static void startAnimation(final View view, Context context, int animRes) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
        }
    }


}
