/*
 * Filter predicate over encoder events that passes only those whose type field equals 8, so the
 * next step can read their file.
 */
package com.dalviza.melribex.api.melribex;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$14 implements Func1 {
    private static final LocalMelribexApi$$Lambda$14 instance = new LocalMelribexApi$$Lambda$14();

    private LocalMelribexApi$$Lambda$14() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object event) {
        return Boolean.valueOf(((EncoderEvent) event).type == 8);
    }
}
