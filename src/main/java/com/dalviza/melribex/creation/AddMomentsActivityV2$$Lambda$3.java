/*
 * Action2 bound to one activity that discards its first argument and casts only the second to
 * String before passing it to access$4300. A null second argument passes the cast unchanged.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action2;

final /* synthetic */ class AddMomentsActivityV2$$Lambda$3 implements Action2 {
    private final AddMomentsActivityV2 arg$1;

    private AddMomentsActivityV2$$Lambda$3(AddMomentsActivityV2 addMomentsActivityV2) {
        this.arg$1 = addMomentsActivityV2;
    }

    public static Action2 lambdaFactory$(AddMomentsActivityV2 addMomentsActivityV2) {
        return new AddMomentsActivityV2$$Lambda$3(addMomentsActivityV2);
    }

    @Override
    public void call(Object obj, Object obj2) {
        AddMomentsActivityV2.access$4300(this.arg$1, (String) obj2);
    }
}
