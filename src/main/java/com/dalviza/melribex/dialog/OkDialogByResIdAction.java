package com.dalviza.melribex.dialog;

import android.content.Context;

import rx.functions.Action1;

// Shows an OK dialog for the given message resource id
final class OkDialogByResIdAction implements Action1<Integer> {
    private Context context;

    OkDialogByResIdAction(Context context) {
        this.context = context;
    }

    @Override
    public final void call(Integer message) {
        // Unboxing means a null Integer throws NullPointerException.
        Dialogs.createOkDialogByResId(context, null, message.intValue(), null);
    }
}
