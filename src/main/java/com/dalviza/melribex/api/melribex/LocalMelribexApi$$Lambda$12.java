/*
 * Casts each upload event to the class captured at creation; it is placed after the matching
 * isInstance filter, so every event reaching it already has that class.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.service.MelribexUploadService;

import rx.functions.Func1;

final class LocalMelribexApi$$Lambda$12 implements Func1 {
    private final Class eventClass;

    private LocalMelribexApi$$Lambda$12(Class cls) {
        this.eventClass = cls;
    }

    public static Func1 create(Class cls) {
        return new LocalMelribexApi$$Lambda$12(cls);
    }

    @Override
    public Object call(Object event) {
        return this.eventClass.cast((MelribexUploadService.UploadEvent) event);
    }
}
