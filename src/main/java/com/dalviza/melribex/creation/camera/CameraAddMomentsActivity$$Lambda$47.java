/*
 * Consumer that replays one activity result by pairing each melribex it accepts with values fixed
 * when create() was called.
 */
package com.dalviza.melribex.creation.camera;

import android.content.Intent;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;

import java.util.List;

/**
 * Holds the activity-result context (index, item, list, flag and Intent) from the time of
 * creation. Each accepted melribex is passed along with it to handleActivityResult.
 */
final class CameraAddMomentsActivity$$Lambda$47 implements Consumer {
    private final CameraAddMomentsActivity activity;
    /**
     * Index from the result context, forwarded unchanged to handleActivityResult.
     */
    private final int index;
    private final MediaItem item;
    /**
     * The raw List is held by reference, so any later change to that list is seen when accept
     * runs.
     */
    private final List items;
    /**
     * The primitive is copied at creation, so later changes to the caller's variable do not reach
     * this consumer.
     */
    private final boolean flag;
    private final Intent intent;

    private CameraAddMomentsActivity$$Lambda$47(CameraAddMomentsActivity activity, int index, MediaItem item, List list, boolean flag, Intent intent) {
        this.activity = activity;
        this.index = index;
        this.item = item;
        this.items = list;
        this.flag = flag;
        this.intent = intent;
    }

    public static Consumer create(CameraAddMomentsActivity activity, int index, MediaItem item, List list, boolean flag, Intent intent) {
        return new CameraAddMomentsActivity$$Lambda$47(activity, index, item, list, flag, intent);
    }

    @Override
    public final void accept(Object obj) {
        // A value that is not a CreationMelribex throws ClassCastException here. A null passes the
        // cast.
        CameraAddMomentsActivity.handleActivityResult(this.activity, this.index, this.item, this.items, this.flag, this.intent, (CreationMelribex) obj);
    }
}
