/*
 * Shares a file once it is emitted: call() casts the value to File and hands it, after the
 * captured helper and intent, to the static MelribexShareHelper.shareScannedFile. Every emission
 * this action receives is paired with the same Intent object.
 */
package com.dalviza.melribex.widget;

import android.content.Intent;

import java.io.File;

import rx.functions.Action1;

final class MelribexShareHelper$$Lambda$23 implements Action1 {
    private final MelribexShareHelper helper;
    private final Intent intent;

    private MelribexShareHelper$$Lambda$23(MelribexShareHelper melribexShareHelper, Intent intent) {
        this.helper = melribexShareHelper;
        this.intent = intent;
    }

    public static Action1 create(MelribexShareHelper melribexShareHelper, Intent intent) {
        return new MelribexShareHelper$$Lambda$23(melribexShareHelper, intent);
    }

    @Override
    public void call(Object obj) {
        MelribexShareHelper.shareScannedFile(this.helper, this.intent, (File) obj);
    }
}
