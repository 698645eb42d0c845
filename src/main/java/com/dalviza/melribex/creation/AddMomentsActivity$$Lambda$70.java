/*
 * Runnable that calls AddMomentsActivity.access$9000 with the activity and Boolean fixed at
 * construction. The Boolean is stored and passed on exactly as given, null included.
 */
package com.dalviza.melribex.creation;


final class AddMomentsActivity$$Lambda$70 implements Runnable {
    private final AddMomentsActivity arg$1;
    private final Boolean arg$2;

    private AddMomentsActivity$$Lambda$70(AddMomentsActivity addMomentsActivity, Boolean bool) {
        this.arg$1 = addMomentsActivity;
        this.arg$2 = bool;
    }

    public static Runnable lambdaFactory$(AddMomentsActivity addMomentsActivity, Boolean bool) {
        return new AddMomentsActivity$$Lambda$70(addMomentsActivity, bool);
    }

    @Override
    public final void run() {
        AddMomentsActivity.access$9000(this.arg$1, this.arg$2);
    }
}
