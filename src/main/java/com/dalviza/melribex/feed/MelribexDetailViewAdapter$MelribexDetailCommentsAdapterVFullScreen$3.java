/*
 * Runs the screen's access$4300 accessor when an animation it listens to ends. Start and repeat
 * callbacks stay empty.
 */
package com.dalviza.melribex.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$3
extends AnimatorListenerAdapter {
    final MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen this$0;

    MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$3(MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen screen) {
        this.this$0 = screen;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so this runs for a cancelled animation
        // as well.
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$4300(this.this$0);
    }
}
