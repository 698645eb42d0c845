/*
 * Tears down a TranscodePlayer from outside by working on its package-visible fields directly: it
 * stops and releases the player, stops the progress helper, and releases and nulls each Surface.
 * It then frees the renderer's GL objects at most once each time texturesReady is true, through an
 * EGLContextManager built on OpenGLApi's shared context, and resets the renderer's ids to -1. It
 * is obtained only through create, typed as an Action0.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.google.android.exoplayer.melribex.openGL.EGLContextManager;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import rx.functions.Action0;

public final class TranscodePlayerReleaseAction implements Action0 {
    private final TranscodePlayer player;

    private TranscodePlayerReleaseAction(TranscodePlayer player) {
        this.player = player;
    }

    public static Action0 create(TranscodePlayer player) {
        return new TranscodePlayerReleaseAction(player);
    }

    @Override
    public final void call() {
        // The player is released before the Surfaces that were handed to it through setSurfaces.
        if (player.player != null) {
            player.player.stop();
            player.player.release();
            player.player = null;
        }
        if (player.progressHelper != null) {
            player.progressHelper.stop();
            player.progressHelper = null;
        }
        if (player.surface1 != null) {
            player.surface1.release();
            player.surface1 = null;
        }
        if (player.surface2 != null) {
            player.surface2.release();
            player.surface2 = null;
        }
        if (player.surface3 != null) {
            player.surface3.release();
            player.surface3 = null;
        }
        if (player.surface4 != null) {
            player.surface4.release();
            player.surface4 = null;
        }
        if (player.surface5 != null) {
            player.surface5.release();
            player.surface5 = null;
        }
        if (player.surface6 != null) {
            player.surface6.release();
            player.surface6 = null;
        }


        // compareAndSet lets only a caller that finds the flag true run the GL block and lowers
        // the flag in the same step, so repeated or concurrent calls skip it.
        if (player.renderer.texturesReady.compareAndSet(true, false)) {
            EGLContextManager egl = new EGLContextManager(
                    OpenGLApi.getSharedContext(),
                    EGLContextManager.a,
                    EGLContextManager.a
            ).a().b();
            // The count 6 matches the six texture ids in the array.
            OpenGLResourceManager.a(
                    6,
                    new int[] {
                            player.renderer.videoTextureId,
                            player.renderer.imageTextureId,
                            player.renderer.overlayTextureId,
                            player.renderer.currentTextureId,
                            player.renderer.blurTextureId,
                            player.renderer.outputTextureId
                    }
            );
            OpenGLResourceManager.b(player.renderer.programId);
            // All seven ids are set to -1 once handed over, so no old id is left in the renderer.
            player.renderer.programId =
                    player.renderer.outputTextureId =
                            player.renderer.blurTextureId =
                                    player.renderer.currentTextureId =
                                            player.renderer.overlayTextureId =
                                                    player.renderer.imageTextureId =
                                                            player.renderer.videoTextureId = -1;
            egl.d();
        }
    }
}
