/*
 * Provides a single shared View.OnTouchListener whose result comes from the static access$9900,
 * whatever the activity, view or event.
 */
package com.dalviza.melribex.creation;

import android.view.MotionEvent;
import android.view.View;


final class PreviewActivity$$Lambda$29 implements View.OnTouchListener {

    private static final PreviewActivity$$Lambda$29 instance = new PreviewActivity$$Lambda$29();

    private PreviewActivity$$Lambda$29() {
    }

    public static View.OnTouchListener getInstance() {
        return instance;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Neither the view nor the MotionEvent is read, and a true result from onTouch marks the
        // touch as consumed.
        return PreviewActivity.access$9900();
    }

}
