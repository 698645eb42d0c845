/*
 * Drives RotatingTextView's loop: when the fade-out ends, the current text is shown and faded in,
 * and once that fade-in ends a delayed step advances the index and starts the next fade-out with a
 * fresh listener of this class.
 */
package com.dalviza.melribex.view;

import com.dalviza.melribex.view.animation.AbstractAnimationListener;

class FadeOutListener extends AbstractAnimationListener {

    final RotatingTextView view;

    FadeOutListener(final RotatingTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(android.view.animation.Animation animation) {
        view.setText(view.texts.get(view.index));

        view.fadeInAnimation.setAnimationListener(new AbstractAnimationListener() {
            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing running on the view ends the loop at the next step.
                        if (!view.running) return;
                        view.index++;

                        if (view.index >= view.texts.size()) {
                            view.index = 0;
                        }

                        // With an empty list the index wraps to 0 and this check stops the loop.
                        if (view.index >= view.texts.size() || view.index < 0) {
                            return;
                        }

                        view.fadeOutAnimation.setAnimationListener(new FadeOutListener(view));
                        view.startAnimation(view.fadeOutAnimation);
                    }
                }, view.timeoutMillis);
            }
        });

        view.startAnimation(view.fadeInAnimation);
    }

}
