/*
 * Predicate for filtering text streams: call casts its argument to String and returns
 * Strings.isNotBlank of it, boxed as an Object.
 */
package com.dalviza.melribex.activity.follower;

import com.dalviza.melribex.util.Strings;

import rx.functions.Func1;

final class NotBlankFunc implements Func1 {
    private static final NotBlankFunc INSTANCE = new NotBlankFunc();

    private NotBlankFunc() {}

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object call(Object text) {
        // An argument that is not a String throws ClassCastException here.
        return Strings.isNotBlank((String) text);
    }
}
