/*
 * Action1 that keeps one activity and one list from when it was created. Each call passes both,
 * together with the emitted value, to the activity's static moveToVideoTrimming handler.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;

import java.util.List;

import rx.functions.Action1;

final class AddMomentsActivityV2$$Lambda$36 implements Action1 {
    private final AddMomentsActivityV2 activity;
    private final List list;

    private AddMomentsActivityV2$$Lambda$36(AddMomentsActivityV2 addMomentsActivityV2, List list) {
        this.activity = addMomentsActivityV2;
        this.list = list;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2, List list) {
        return new AddMomentsActivityV2$$Lambda$36(addMomentsActivityV2, list);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value must be an android.util.Pair, or the cast throws ClassCastException
        // before the handler runs.
        AddMomentsActivityV2.lambda$moveToVideoTrimming$34(this.activity, this.list, (Pair) obj);
    }
}
