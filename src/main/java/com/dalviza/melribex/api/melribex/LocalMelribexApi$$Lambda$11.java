/*
 * Filter predicate that keeps only events of the class captured at creation; the upload pipeline
 * pairs it with the matching cast step, so that cast cannot fail.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.service.MelribexUploadService;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$11 implements Func1 {
    private final Class eventClass;

    private LocalMelribexApi$$Lambda$11(Class cls) {
        this.eventClass = cls;
    }

    public static Func1 create(Class cls) {
        return new LocalMelribexApi$$Lambda$11(cls);
    }

    @Override
    public Object call(Object event) {
        // isInstance returns false for null, so a null event is dropped.
        return Boolean.valueOf(this.eventClass.isInstance((MelribexUploadService.UploadEvent) event));
    }
}
