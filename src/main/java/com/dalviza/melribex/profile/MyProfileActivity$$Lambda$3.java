/*
 * Right-slide listener bound to one MyProfileActivity. A slide calls the activity's
 * onBackPressed(), so sliding right leaves the profile the same way the back key does, impression
 * metrics included.
 */
package com.dalviza.melribex.profile;

import android.view.View;

import com.dalviza.melribex.feed.GestureViewControlHelper;

final class MyProfileActivity$$Lambda$3 implements GestureViewControlHelper.OnRightSlideListener {
    private final MyProfileActivity activity;

    private MyProfileActivity$$Lambda$3(MyProfileActivity myProfileActivity) {
        this.activity = myProfileActivity;
    }

    /**
     * Each call returns a new listener bound to the given activity.
     */
    public static GestureViewControlHelper.OnRightSlideListener create(MyProfileActivity myProfileActivity) {
        return new MyProfileActivity$$Lambda$3(myProfileActivity);
    }

    @Override
    public final void onSlideRight(View view) {
        this.activity.onBackPressed();
    }
}
