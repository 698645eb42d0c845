/*
 * For each frame in the list, sets the duration of the previewer slide at the same index,
 * converting the frame's milliseconds to microseconds.
 */
package com.dalviza.melribex;

import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PreviewControllerFirstFramesCallback implements LocalMelribex.FramesCallback {
    final PreviewController controller;

    public PreviewControllerFirstFramesCallback(PreviewController controller) {
        this.controller = controller;
    }

    @Override
    public Object call (List frames) {
        for (int i = 0; i < frames.size(); i++) {
            FrameData frame = (FrameData) frames.get(i);
            // Frames and slides are matched by index, and controller.previewer must already be
            // set. For example, a frame of 1500 ms sets its slide to 1,500,000 µs.
            controller.previewer.getSlide(i).setDuration(TimeUnit.MILLISECONDS.toMicros(frame.getDurationMillis()));
        }
        return null;
    }
}
