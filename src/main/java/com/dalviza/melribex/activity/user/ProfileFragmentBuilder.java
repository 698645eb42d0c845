package com.dalviza.melribex.activity.user;

import android.os.Bundle;

/**
 * Builds a {@link ProfileFragment} with its arguments.
 */
public final class ProfileFragmentBuilder {
    private final Bundle args = new Bundle();

    /**
     * The fragment shows the signed-in user's own profile.
     */
    public ProfileFragmentBuilder myProfile() {
        args.putBoolean("EXTRA_MY_PROFILE", true);
        return this;
    }

    public ProfileFragment build() {
        final ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(new Bundle(args));
        return fragment;
    }
}
