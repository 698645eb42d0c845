/*
 * Action1 bound to one activity; each emitted value is cast to Pair and passed to access$5400, so
 * a non-null item of another type throws ClassCastException before the handler runs.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$19 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$19(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$19(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$5400(this.arg$1, (Pair) obj);
    }
}
