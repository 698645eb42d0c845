/*
 * Action that opens the profile screen for the user id it receives, using the context captured at
 * creation.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.content.Context;

import com.dalviza.melribex.profile.ProfileActivity;


import rx.functions.Action1;

public final class PendingRequestsTypeViewHolder$$Lambda$3 implements Action1 {
    private final Context context;

    private PendingRequestsTypeViewHolder$$Lambda$3(Context context) {
        this.context = context;
    }

    public static Action1 create(Context context) {
        return new PendingRequestsTypeViewHolder$$Lambda$3(context);
    }

    @Override
    public final void call(Object userId) {
        // The input must be a String id; anything else fails on the cast.
        ProfileActivity.startWithUserId(this.context, (String) userId);
    }
}
