/*
 * Logs a failure: each emitted value is cast to Throwable and passed, after the text captured at
 * creation, to the static MelribexShareHelper.logShareError.
 */
package com.dalviza.melribex.widget;

import rx.functions.Action1;

final class MelribexShareHelper$$Lambda$33 implements Action1 {
    private final String text;

    private MelribexShareHelper$$Lambda$33(String str) {
        this.text = str;
    }

    public static Action1 create(String str) {
        return new MelribexShareHelper$$Lambda$33(str);
    }

    @Override
    public void call(Object obj) {
        MelribexShareHelper.logShareError(this.text, (Throwable) obj);
    }
}
