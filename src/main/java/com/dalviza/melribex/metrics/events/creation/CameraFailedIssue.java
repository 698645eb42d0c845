/*
 * Reports camera setup numbers (the frame-rate range plus camera and device width and height) as
 * one event.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class CameraFailedIssue extends AbstractMetricsEvent {

        // event setter variables
        public int fpsLow;
        public int fpsHigh;
        public int camWidth;
        public int camHeight;
        public int deviceWidth;
        public int deviceHeight;

        @Override
        protected final void sendEvent() {
                final String eventName = "Camera Failed Issue";
                // This event goes only to the Amplitude call, with no Appboy call, and any field
                // left unset is sent as zero.
                trackAmplitudeArgs(eventName,
                                "Fps Low", fpsLow,
                                "Fps High", fpsHigh,
                                "Cam Width", camWidth,
                                "Cam Height", camHeight,
                                "Device Width", deviceWidth,
                                "Device Height", deviceHeight
                );
        }
}
