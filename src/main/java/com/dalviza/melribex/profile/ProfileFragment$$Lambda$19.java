/*
 * Function bound to one ProfileFragment that ignores its input and names the fragment's current
 * adapter tab: "Hidden" for hidden flipagrams, "Liked" for liked ones, and "Flips" otherwise.
 */
package com.dalviza.melribex.profile;

import com.annimon.stream.function.Function;

final class ProfileFragment$$Lambda$19 implements Function {
    private final ProfileFragment fragment;

    private ProfileFragment$$Lambda$19(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    public static Function create(ProfileFragment profileFragment) {
        return new ProfileFragment$$Lambda$19(profileFragment);
    }

    @Override
    public Object apply(Object obj) {
        // Any other visibleData, including PUBLIC_FLIPAGRAMS, keeps this default.
        String tab = "Flips";
        if (this.fragment.adapter.visibleData == ProfileAdapter.VisibleData.HIDDEN_FLIPAGRAMS) {
            tab = "Hidden";
        } else if (this.fragment.adapter.visibleData == ProfileAdapter.VisibleData.LIKED_FLIPAGRAMS) {
            tab = "Liked";
        }
        return tab;
    }
}
