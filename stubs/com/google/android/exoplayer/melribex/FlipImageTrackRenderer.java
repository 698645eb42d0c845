/*
 * Stand-in for com.google.android.exoplayer.melribex.FlipImageTrackRenderer, the app's photo clip
 * renderer, which the in-tree twin package lacks. The real one draws the photos with OpenGL in
 * the EGL context it is given; there is no GL here, so it draws no photo. It follows the player
 * through its photo clips, tells the Listener of each clip change and draws the clip's overlays
 * on the overlay surface.
 */
package com.google.android.exoplayer.melribex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.Overlay;
import com.google.android.exoplayer.melribex.ClipInfo.OverlayRenderer;

import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

public class FlipImageTrackRenderer extends FlipTrackRenderer {

    private final List<ClipInfoPhoto> clips;
    private final EGLContext sharedContext;
    private final MediaFormat format = MediaFormat.createFormatForMimeType("image/jpeg");
    private OverlayRenderer overlayRenderer;
    private Surface overlaySurface;
    private ClipInfoPhoto playingClip;
    private long positionUs;

    public FlipImageTrackRenderer(List<ClipInfoPhoto> clips, long durationUs, EGLContext sharedContext) {
        this.clips = clips;
        this.durationUs = durationUs;
        this.sharedContext = sharedContext;
    }

    public void setOverlayRenderer(OverlayRenderer overlayRenderer) {
        this.overlayRenderer = overlayRenderer;
    }

    public void setOverlaySurface(Surface overlaySurface) {
        this.overlaySurface = overlaySurface;
    }

    @Override
    public final TrackType getTrackType() {
        return TrackType.IMAGE;
    }

    @Override
    protected boolean prepare(long positionUs) {
        return true;
    }

    @Override
    protected int getTrackCount() {
        return clips.isEmpty() ? 0 : 1;
    }

    @Override
    protected MediaFormat getFormat(int track) {
        return format;
    }

    @Override
    protected boolean isSourceReady() {
        return true;
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected long getCurrentPosition() {
        return positionUs;
    }

    @Override
    protected void seekTo(long positionUs) throws ExoPlaybackException {
        this.positionUs = positionUs;
        playingClip = null;
    }

    @Override
    protected void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        this.positionUs = positionUs;
        ClipInfoPhoto clip = null;
        for (ClipInfoPhoto candidate : clips) {
            if (positionUs >= candidate.startTime && positionUs < candidate.startTime + candidate.duration) {
                clip = candidate;
                break;
            }
        }
        if (clip == null || clip == playingClip) {
            return;
        }
        playingClip = clip;
        drawOverlays(clip.overlays);
        if (listener != null) {
            listener.onClipChanged(clip);
        }
    }

    private void drawOverlays(List<Overlay> overlays) {
        Surface target = overlaySurface;
        if (target == null || !target.isValid() || overlayRenderer == null) {
            return;
        }
        Canvas canvas = target.lockCanvas(null);
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (overlays != null) {
                for (Overlay overlay : overlays) {
                    overlayRenderer.render(overlay, canvas);
                }
            }
        } finally {
            target.unlockCanvasAndPost(canvas);
        }
    }
}
