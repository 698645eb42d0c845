/*
 * A shared, stateless Func1 that unwraps an Optional with get, so an empty Optional throws; filter
 * with a presence check first.
 */
package com.dalviza.melribex.gp;

import com.annimon.stream.Optional;

import rx.functions.Func1;

public final class OptionalAltFunc implements Func1 {
    private static final OptionalAltFunc instance = new OptionalAltFunc();

    private OptionalAltFunc() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public final Object call(Object optional) {
        return ((Optional)optional).get();
    }
}
