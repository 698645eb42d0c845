/*
 * Provides a single shared View.OnTouchListener whose result comes from the static access$10000,
 * whatever the activity, view or event.
 */
package com.dalviza.melribex.creation;

import android.view.MotionEvent;
import android.view.View;


final class PreviewActivity$$Lambda$30 implements View.OnTouchListener {

    private static final PreviewActivity$$Lambda$30 instance = new PreviewActivity$$Lambda$30();

    private PreviewActivity$$Lambda$30() {
    }

    public static View.OnTouchListener getInstance() {
        return instance;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Neither argument is read, and a true result from onTouch tells Android the touch was
        // consumed.
        return PreviewActivity.access$10000();
    }

}
