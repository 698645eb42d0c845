/*
 * Stateless Func1 that discards its argument; lambdaFactory$ always hands back the single instance
 * created when the class loads.
 */
package com.dalviza.melribex.api.user;

import rx.functions.Func1;

public final class UserApi$$Lambda$7 implements Func1 {
    private static final UserApi$$Lambda$7 instance = new UserApi$$Lambda$7();

    private UserApi$$Lambda$7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    /**
     * Maps any value to true.
     */
    @Override
    public final Object call(Object obj) {
        return true;
    }
}
