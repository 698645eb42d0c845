/*
 * Action1 that binds an activity and one Intent when created, then passes each emitted Pair,
 * together with that same Intent, to access$5300. A non-null item that is not a Pair fails the
 * cast before the handler runs.
 */
package com.dalviza.melribex.creation;

import android.content.Intent;
import android.util.Pair;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$16 implements Action1 {
    private final AddMomentsActivityV2 arg$1;
    private final Intent arg$2;

    private AddMomentsActivityV2$$Lambda$16(AddMomentsActivityV2 addMomentsActivityV2, Intent intent) {
        this.arg$1 = addMomentsActivityV2;
        this.arg$2 = intent;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2, Intent intent) {
        return new AddMomentsActivityV2$$Lambda$16(addMomentsActivityV2, intent);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$5300(this.arg$1, this.arg$2, (Pair) obj);
    }
}
