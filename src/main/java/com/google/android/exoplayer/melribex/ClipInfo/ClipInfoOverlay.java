/*
 * Groups overlays for one time span, passing the base class 5, null, the start, and end minus
 * start as the duration.
 */
package com.google.android.exoplayer.melribex.ClipInfo;

import java.util.List;

public class ClipInfoOverlay extends ClipInfo {

    public final List<Overlay> overlays;

    public ClipInfoOverlay(long startTime, long endTime, List<Overlay> overlays, ClipInfoConfig config) {
        super(5, null, startTime, endTime - startTime, config);
        this.overlays = overlays;
    }
}
