/*
 * Presence filter in access$4700 between Lambda$28 and Lambda$30: it drops items mapped to an
 * empty Optional, so Lambda$30's get() runs only when a melribex is loaded.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;

import rx.functions.Func1;

final class AbstractCreationActivity$$Lambda$29 implements Func1 {
    private static final AbstractCreationActivity$$Lambda$29 instance = new AbstractCreationActivity$$Lambda$29();

    private AbstractCreationActivity$$Lambda$29() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object x) {
        return ((Optional) x).isPresent();
    }
}
