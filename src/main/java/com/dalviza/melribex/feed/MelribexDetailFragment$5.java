package com.dalviza.melribex.feed;

import android.animation.Animator;
import android.view.View;

class MelribexDetailFragment$5 implements Animator.AnimatorListener {
    final /* synthetic */ MelribexDetailFragment this$0;

    MelribexDetailFragment$5(MelribexDetailFragment melribexDetailFragment) {
        this.this$0 = melribexDetailFragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // The cover and the list both show while the animation runs, with the list fully
        // transparent until it ends.
        this.this$0.coverImage.setVisibility(View.VISIBLE);
        this.this$0.recyclerView.setVisibility(View.VISIBLE);
        this.this$0.recyclerView.setAlpha(0.0f);
        this.this$0.isTransitioning.set(true);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The cover is hidden but keeps its layout space.
        this.this$0.coverImage.setVisibility(View.INVISIBLE);
        this.this$0.recyclerView.setAlpha(1.0f);
        this.this$0.isTransitioning.set(false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancel only resets the flag; visibility and alpha are not touched here.
        this.this$0.isTransitioning.set(false);
    }
}
