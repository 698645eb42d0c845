package com.dalviza.melribex.widget;

import com.dalviza.melribex.api.melribex.Melribex;

import rx.functions.Action1;

/**
 * Both strings are fixed at creation and passed in order, first then second, with each emitted
 * Melribex to shareMelribexText. Swapping the constructor arguments swaps them in that call.
 */
final class MelribexShareHelper$$Lambda$32 implements Action1 {
    private final MelribexShareHelper helper;
    private final String firstText;
    private final String secondText;

    private MelribexShareHelper$$Lambda$32(MelribexShareHelper melribexShareHelper, String str, String str2) {
        this.helper = melribexShareHelper;
        this.firstText = str;
        this.secondText = str2;
    }

    public static Action1 create(MelribexShareHelper melribexShareHelper, String str, String str2) {
        return new MelribexShareHelper$$Lambda$32(melribexShareHelper, str, str2);
    }

    @Override
    public void call(Object obj) {
        MelribexShareHelper.shareMelribexText(this.helper, this.firstText, this.secondText, (Melribex) obj);
    }
}
