package com.dalviza.melribex.profile;

import android.content.Intent;

import com.annimon.stream.function.Function;

/**
 * Stateless singleton. Reads supportSlideOutExtra from an Intent, with false when absent, boxed
 * as a Boolean.
 */
final class MyProfileActivity$$Lambda$2 implements Function {
    private static final MyProfileActivity$$Lambda$2 instance = new MyProfileActivity$$Lambda$2();

    private MyProfileActivity$$Lambda$2() {
    }

    public static Function get$Lambda() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        Intent intent = (Intent) obj;
        return Boolean.valueOf(intent.getBooleanExtra(ProfileActivity.supportSlideOutExtra, false));
    }
}
