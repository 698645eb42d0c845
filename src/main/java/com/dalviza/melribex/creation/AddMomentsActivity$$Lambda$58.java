/*
 * Rx Action1 that holds the activity and a DraftsManagementDialogFragment, both set by
 * lambdaFactory$. It hands them, with each emitted List, to access$8400.
 */
package com.dalviza.melribex.creation;

import java.util.List;

import rx.functions.Action1;

final class AddMomentsActivity$$Lambda$58 implements Action1 {
    private final AddMomentsActivity arg$1;
    /**
     * This fragment reference stays fixed for the wrapper's life and is reused on every call.
     */
    private final DraftsManagementDialogFragment arg$2;

    private AddMomentsActivity$$Lambda$58(AddMomentsActivity addMomentsActivity, DraftsManagementDialogFragment draftsManagementDialogFragment) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = draftsManagementDialogFragment;
    }

    public static Action1 lambdaFactory$(AddMomentsActivity addMomentsActivity, DraftsManagementDialogFragment draftsManagementDialogFragment) {
        return new AddMomentsActivity$$Lambda$58(addMomentsActivity, draftsManagementDialogFragment);
    }

    @Override
    public void call(Object obj) {
        // The order is activity, fragment, then the value cast to List. A value of another type
        // throws ClassCastException before access$8400 runs.
        AddMomentsActivity.access$8400(this.arg$1, this.arg$2, (List) obj);
    }
}
