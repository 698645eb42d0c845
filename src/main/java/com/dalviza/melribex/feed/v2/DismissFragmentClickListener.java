/*
 * Click listener that hides the given detail fragment through its own fragment manager, without
 * removing it.
 */
package com.dalviza.melribex.feed.v2;

import android.view.View;

public final class DismissFragmentClickListener implements View.OnClickListener {
    private final MelribexDetailFragmentV2 fragment;

    private DismissFragmentClickListener(final MelribexDetailFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final MelribexDetailFragmentV2 fragment) {
        return new DismissFragmentClickListener(fragment);
    }

    @Override
    public final void onClick(final View view) {
        // commitAllowingStateLoss lets the hide go through even after state has been saved. If the
        // activity is later restored, the hide may be lost.
        fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
