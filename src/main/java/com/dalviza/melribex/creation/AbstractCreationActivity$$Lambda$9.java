/*
 * Non-empty check applied in access$6000 after Lambda$8 maps a melribex to its moments;
 * access$4500 returns !list.isEmpty(), and orElse(false) covers the case with no melribex.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.function.Function;

import java.util.List;

final class AbstractCreationActivity$$Lambda$9 implements Function {
    private static final AbstractCreationActivity$$Lambda$9 instance = new AbstractCreationActivity$$Lambda$9();

    private AbstractCreationActivity$$Lambda$9() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object x) {
        return AbstractCreationActivity.access$4500((List) x);
    }
}
