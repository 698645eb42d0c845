package com.dalviza.melribex;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Dialog button that closes the screen it keeps track of, unless that screen is already gone.
 */
public class ActivityTracker implements DialogInterface.OnClickListener {

    private final WeakReference<Activity> activity;

    public ActivityTracker(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity tracked = activity.get();
        if (tracked != null && !tracked.isFinishing()) {
            tracked.finish();
        }
    }
}
