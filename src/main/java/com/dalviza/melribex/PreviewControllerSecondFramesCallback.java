/*
 * Copies each frame's duration onto the previewer slide at the same index, in microseconds. Its
 * logic matches PreviewControllerFirstFramesCallback line for line.
 */
package com.dalviza.melribex;

import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PreviewControllerSecondFramesCallback implements LocalMelribex.FramesCallback {
    final PreviewController controller;

    public PreviewControllerSecondFramesCallback(PreviewController controller) {
        this.controller = controller;
    }

    @Override
    public Object call (List frames) {
        for (int i = 0; i < frames.size(); i++) {
            FrameData frame = (FrameData) frames.get(i);
            // Index i pairs frame i with slide i. For example, a 2000 ms frame gives its slide
            // 2,000,000 µs.
            controller.previewer.getSlide(i).setDuration(TimeUnit.MILLISECONDS.toMicros(frame.getDurationMillis()));
        }
        return null;
    }
}
