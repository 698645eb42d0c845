package com.dalviza.melribex.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.player.VideoCache;

/**
 * Child attach-state listener for the feed. Only the detach callback does any work: it cancels
 * the video preload of a child by its String tag.
 */
class StaggeredFeedFragmentV3$1 implements RecyclerView.OnChildAttachStateChangeListener {
    final StaggeredFeedFragmentV3 fragment;

    StaggeredFeedFragmentV3$1(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        // A child whose tag is a String hands that key to the video cache
        Optional.ofNullable(view.getTag()).filter(StaggeredFeedFragmentV3$1$$Lambda$1.lambdaFactory$()).ifPresent(StaggeredFeedFragmentV3$1$$Lambda$2.lambdaFactory$());
    }

    /**
     * null is not an instance of String, so a view without a tag releases nothing.
     */
    static boolean access$4000(Object obj) {
        return obj instanceof String;
    }

    /**
     * Precondition: obj is a String. The filter in b ensures this; any other type throws
     * ClassCastException.
     */
    static void access$4100(Object obj) {
        VideoCache.getInstance();
        VideoCache.cancelPreload((String) obj);
    }
}
