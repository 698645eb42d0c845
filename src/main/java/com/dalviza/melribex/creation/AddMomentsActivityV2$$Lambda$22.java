/*
 * Action1 bound to one activity that casts each received value to Throwable and passes it to
 * access$5600. A non-null value of another type throws ClassCastException.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$22 implements Action1 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$22(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action1 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$22(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj) {
        AddMomentsActivityV2.access$5600(this.arg$1, (Throwable) obj);
    }
}
