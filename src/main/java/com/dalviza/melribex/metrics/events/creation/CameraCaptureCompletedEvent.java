/*
 * Collects the settings of one finished camera capture and sends the same ten named properties to
 * both the Amplitude and Appboy calls. Most settings are public fields set directly by the caller.
 * Orientation and speed are private and are set only through chaining setters, which turn a
 * Dimension and a float multiplier into labels.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.annimon.stream.Stream;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;

public class CameraCaptureCompletedEvent extends AbstractMetricsEvent {

    /**
     * "Photo" or "Video".
     */
    public String mediaType;
    public int sequence;
    public long videoLength;
    public boolean flashUsed;
    private String orientation;
    public String cameraFace;
    private Speed speed;
    public boolean timerUsed;
    public boolean beautifyUsed = false;
    public String faceFilter;

    public CameraCaptureCompletedEvent () {
        // Speed defaults to Normal, so speed.name() in sendEvent cannot hit a null when setSpeed
        // is never called.
        speed = Speed.Normal;
    }

    @Override
    protected final void sendEvent() {
        String eventName = "Camera Capture Completed";
        trackAmplitudeArgs(eventName, "Media Type", mediaType, "Video Length", videoLength, "Flash Used", flashUsed,
                       "Orientation", orientation, "Camera Face", cameraFace,
                       "Timer Used", timerUsed, "Speed Used", speed.name(), "Sequence", sequence,
                       "Beautify Used", beautifyUsed, "Face Filter Used", faceFilter);
        trackAppboyArgs(eventName, "Media Type", mediaType, "Video Length", videoLength, "Flash Used", flashUsed,
                       "Orientation", orientation, "Camera Face", cameraFace,
                       "Timer Used", timerUsed, "Speed Used", speed.name(), "Sequence", sequence,
                       "Beautify Used", beautifyUsed, "Face Filter Used", faceFilter);
    }

    public final CameraCaptureCompletedEvent setOrientation(final Dimension orientation) {
        // Any value other than PORTRAIT, null included, is reported as "Landscape"; if this setter
        // is never called, orientation stays null.
        this.orientation = orientation == Dimension.PORTRAIT ? "Portrait" : "Landscape";
        return this;
    }

    public final CameraCaptureCompletedEvent setSpeed(final float multiplier) {
        this.speed = Speed.fromMultiplier(multiplier);
        return this;
    }

    enum Speed {
        Epic(0.25f),
        Slow(0.5f),
        Normal(1.0f),
        Fast(2.0f),
        Hyper(3.0f);
        final float speed;

        Speed (final float speed) {
            this.speed = speed;
        }

        // first speed that is at least the given multiplier, Normal if none
        public static Speed fromMultiplier(float multiplier) {
            // Constants are scanned in declared ascending order. For example, 0.4 skips Epic
            // (0.25) and returns Slow (0.5), and 2.5 returns Hyper. A value of 5.0 exceeds every
            // speed, and NaN fails every comparison, so both give Normal.
            return Stream.of(values())
                    .filter(s -> multiplier <= s.speed)
                    .findFirst()
                    .orElse(Normal);
        }
    }
}
