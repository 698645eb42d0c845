/*
 * Draws timed groups of overlays onto a Surface during playback. Message type 1 supplies the
 * surface. Each render call then finds the group covering the current position and either clears
 * the surface or draws that group's overlays through the OverlayRenderer. currentOverlay carries
 * over between calls so that a group stays on screen without being redrawn every frame. Nothing is
 * drawn once the position reaches endTime.
 */
package com.google.android.exoplayer.melribex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoOverlay;
import com.google.android.exoplayer.melribex.ClipInfo.Overlay;
import com.google.android.exoplayer.melribex.ClipInfo.OverlayRenderer;

import java.util.List;

public class FlipOverlayTrackRenderer extends FlipTrackRenderer {

    private String tag = "fg/OverlayRenderer";

    private MediaFormat format;

    private List<ClipInfoOverlay> overlays;
    /**
     * Last group drawn, compared by reference; null before the first draw and after every clear.
     */
    private ClipInfoOverlay currentOverlay = null;
    /**
     * Compared directly with positionUs, so it uses the same unit.
     */
    private long endTime;

    private Context context;

    private OverlayRenderer overlayRenderer;

    public FlipOverlayTrackRenderer(Context context, List<ClipInfoOverlay> overlays, long endTime, OverlayRenderer overlayRenderer) {
        this.context = context;
        this.overlays = overlays;
        this.endTime = endTime;
        this.overlayRenderer = overlayRenderer;

    }

    @Override
    protected final boolean prepare(long positionUs) throws ExoPlaybackException {
        // getFormat returns null until this runs.
        format = MediaFormat.createFormatForMimeType("images/jpeg");
        return true;
    }

    @Override
    protected final int getTrackCount() {
        return 1;
    }

    @Override
    protected final MediaFormat getFormat(int index) {
        return format;
    }

    @Override
    protected final boolean isSourceReady() {
        return true;
    }

    @Override
    protected final boolean isReady() {
        // Readiness depends only on a surface having arrived through handleMessage and still being
        // valid.
        return surface != null && surface.isValid();
    }

    @Override
    protected final long getCurrentPosition() {
        return 0;
    }

    @Override
    protected final void seekTo(long timeUs) throws ExoPlaybackException {
    }

    private Canvas canvas;

    @Override
    protected final void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (surface == null || positionUs >= endTime || !surface.isValid()) {
            return;
        }

        // first overlay whose time span contains the current position
        ClipInfoOverlay overlay = null;
        for (ClipInfoOverlay ov : overlays) {
            // Both ends are inclusive. For example, start 1000 and duration 500 match positions
            // 1000 through 1500. At a shared boundary, the group listed first wins because the
            // loop breaks on its first match.
            if (positionUs>=ov.startTime && positionUs<=(ov.startTime + ov.duration)) {
                overlay = ov;
                break;
            }
        }

        if (overlay == null) {
            // The surface is cleared on every frame with no match, and currentOverlay is reset so
            // that re-entering the same group draws it again.
            canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            surface.unlockCanvasAndPost(canvas);
            currentOverlay = null;
            return;
        }

        // redraw only when the active overlay changes
        if (currentOverlay != overlay) {
            // The whole canvas is locked and cleared, so nothing from the previous group survives.
            canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Overlays are drawn in list order, so later ones paint over earlier ones.
            for (Overlay o : overlay.overlays) {
                overlayRenderer.render(o, canvas);
            }
            surface.unlockCanvasAndPost(canvas);
            currentOverlay = overlay;
            return;
        }
    }

    @Override
    protected final void onStopped() throws ExoPlaybackException {
    }

    @Override
    public final void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        switch (messageType) {
            // message type 1 sets the output surface
            case 1:
                // A null message is ignored, which keeps any earlier surface.
                if (message != null) {
                    surface = (Surface)message;
                }
                break;

            default:
                super.handleMessage(messageType, message);
                break;
        }
    }

}
