/*
 * Action1 bound to one activity that ignores the emitted value and calls the activity's
 * access$4900 on each emission, so any item, including null, triggers the same call.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$10 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$10(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$10(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$4900(this.arg$1);
    }
}
