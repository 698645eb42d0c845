/*
 * Rx Action1 that holds two references fixed at creation, the activity and a
 * DraftsManagementDialogFragment. It passes both, plus each emitted Set, to access$8300.
 */
package com.dalviza.melribex.creation;

import java.util.Set;

import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$57 implements Action1 {
    private final AddMomentsActivity arg$1;
    /**
     * This wrapper uses the same dialog fragment instance for every emission it handles.
     */
    private final DraftsManagementDialogFragment arg$2;

    private AddMomentsActivity$$Lambda$57(AddMomentsActivity addMomentsActivity, DraftsManagementDialogFragment draftsManagementDialogFragment) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = draftsManagementDialogFragment;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity, DraftsManagementDialogFragment draftsManagementDialogFragment) {
        return new AddMomentsActivity$$Lambda$57(addMomentsActivity, draftsManagementDialogFragment);
    }

    @Override
    public void call(Object obj) {
        // Arguments go in the order activity, fragment, then the emitted value cast to Set. A
        // non-Set value throws ClassCastException here.
        AddMomentsActivity.access$8300(this.arg$1, this.arg$2, (Set) obj);
    }
}
