package com.dalviza.melribex.profile;

import android.content.Intent;

import com.annimon.stream.function.Function;

/**
 * Stateless singleton. Reads showSlideAnimationExtra from an Intent, with false when absent, boxed
 * as a Boolean.
 */
final class MyProfileActivity$$Lambda$1 implements Function {
    private static final MyProfileActivity$$Lambda$1 instance = new MyProfileActivity$$Lambda$1();

    private MyProfileActivity$$Lambda$1() {
    }

    public static Function get$Lambda() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        Intent intent = (Intent) obj;
        return Boolean.valueOf(intent.getBooleanExtra(ProfileActivity.showSlideAnimationExtra, false));
    }
}
