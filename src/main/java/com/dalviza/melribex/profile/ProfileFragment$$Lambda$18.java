/*
 * Stateless shared Function that maps a ProfileAdapter to its visibleData; getInstance always
 * returns the single instance created when the class loads.
 */
package com.dalviza.melribex.profile;

import com.annimon.stream.function.Function;

final class ProfileFragment$$Lambda$18 implements Function {
    private static final ProfileFragment$$Lambda$18 instance = new ProfileFragment$$Lambda$18();

    private ProfileFragment$$Lambda$18() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return ((ProfileAdapter) obj).visibleData;
    }
}
