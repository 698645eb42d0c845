/*
 * Stateless annimon-stream Function, with one shared instance, that maps each Throwable to its
 * getMessage text.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;


final class AddMomentsActivity$$Lambda$59 implements Function {
    private static final AddMomentsActivity$$Lambda$59 instance = new AddMomentsActivity$$Lambda$59();

    private AddMomentsActivity$$Lambda$59() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        // getMessage can return null, so the mapped results may contain null entries.
        return ((Throwable) obj).getMessage();
    }
}
