/*
 * A shared, stateless Func1 that maps an Optional to a Boolean telling whether it holds a value,
 * suited to filtering before unwrapping.
 */
package com.dalviza.melribex.gp;

import com.annimon.stream.Optional;

import rx.functions.Func1;

public final class OptionalContentFunc implements Func1 {
    private static final OptionalContentFunc instance = new OptionalContentFunc();

    private OptionalContentFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object optional) {
        return ((Optional)optional).isPresent();
    }
}
