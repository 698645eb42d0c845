/*
 * View.OnTouchListener that passes each MotionEvent to
 * MelribexDetailCommentsAdapterVFullScreen.access$4700, together with the GestureDetector captured
 * at factory time, and returns that call's boolean.
 */
package com.dalviza.melribex.feed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;


final /* synthetic */ class MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$1 implements android.view.View.OnTouchListener {
    private final GestureDetector arg$1;

    private MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$1(GestureDetector gestureDetector) {
        this.arg$1 = gestureDetector;
    }

    public static View.OnTouchListener lambdaFactory$(GestureDetector gestureDetector) {
        return new MelribexDetailViewAdapter$MelribexDetailCommentsAdapterVFullScreen$$Lambda$1(gestureDetector);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The touched View is ignored. Android takes a true result to mean the event was consumed,
        // so that decision rests entirely on access$4700.
        return MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen.access$4700(this.arg$1, motionEvent);
    }
}
