package com.dalviza.melribex.creation.camera;

import android.os.SystemClock;
import android.text.format.DateFormat;
import android.widget.Chronometer;

class CameraAddMomentsActivity$6 implements Chronometer.OnChronometerTickListener {
    final /* synthetic */ CameraAddMomentsActivity this$0;

    CameraAddMomentsActivity$6(CameraAddMomentsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Shows the time since the base as minutes and zero-padded seconds. For example, 75000 ms
        // is shown as 1:15.
        long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
        chronometer.setText(String.format("%d:%02d", (elapsed / 60000) % 60, (elapsed / 1000) % 60));
    }
}
