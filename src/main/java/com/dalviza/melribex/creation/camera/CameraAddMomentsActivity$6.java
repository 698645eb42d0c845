/*
 * Chronometer tick listener that replaces the chronometer's default text with
 * ViewUtil.formatDuration of the time elapsed since its base.
 */
package com.dalviza.melribex.creation.camera;

import android.os.SystemClock;
import android.widget.Chronometer;

import com.dalviza.melribex.widget.ViewUtil;

class CameraAddMomentsActivity$6 implements Chronometer.OnChronometerTickListener {
    final /* synthetic */ CameraAddMomentsActivity this$0;

    CameraAddMomentsActivity$6(CameraAddMomentsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Elapsed time is now minus base in milliseconds of the realtime clock; with a base of
        // 10,000 and a clock of 75,000, formatDuration receives 65,000.
        chronometer.setText(ViewUtil.formatDuration(SystemClock.elapsedRealtime() - chronometer.getBase()));
    }
}
