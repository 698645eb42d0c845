/*
 * Stateless Function with one shared instance that maps a Throwable to its message text.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;


final class AddMomentsActivityV2$$Lambda$51 implements Function {
    private static final AddMomentsActivityV2$$Lambda$51 instance = new AddMomentsActivityV2$$Lambda$51();

    private AddMomentsActivityV2$$Lambda$51() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // getMessage can return null, for example for an exception built without a message, so
        // callers can receive null.
        return ((Throwable) obj).getMessage();
    }
}
