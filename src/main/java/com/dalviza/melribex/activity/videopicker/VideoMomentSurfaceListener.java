/*
 * Connects a TextureView's surface lifecycle to a VideoMomentPlayerView by writing straight into
 * its package-visible fields. When the texture becomes available, it wraps it in a Surface, hands
 * that to the player and starts any playback that play deferred. When the texture is destroyed, it
 * releases both the texture and the Surface.
 */
package com.dalviza.melribex.activity.videopicker;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class VideoMomentSurfaceListener implements TextureView.SurfaceTextureListener {
    final VideoMomentPlayerView view;

    public VideoMomentSurfaceListener(VideoMomentPlayerView videoMomentPlayerView) {
        this.view = videoMomentPlayerView;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surface != null) {
            surface.release();
        }
        if (this.view.surface != null) {
            this.view.surface.release();
        }
        // Returning false tells TextureView that the listener releases the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.view.surface = new Surface(surfaceTexture);
        // The view's player must already exist here, because it is used without a null check.
        this.view.player.setSurface(this.view.surface);
        if (this.view.playPending) {
            this.view.player.setPlayWhenReady(true);
            this.view.playPending = false;
        }
    }
}
