/*
 * Preview output that forwards a SurfaceView's surface lifecycle to a native preview reference.
 * The constructor creates that reference and throws if it is 0. attachView registers a listener on
 * the view's holder that passes surface creation, size changes and destruction to native code. The
 * disposed flag makes dispose() run the native release once and stops later surface events from
 * reaching the freed reference. The listener removes itself when the surface is destroyed, so a
 * later surface reaches native code only if attachView is called again.
 */
package com.dalviza.melribex.renderer;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewPreview extends SlideshowOutput {
    static {
        FlipRenderer.init();
    }

    private boolean disposed = false;

    public SurfaceViewPreview() {
        this.nativeRef = createPreviewRef();
        if (this.nativeRef == 0)
            throw new IllegalStateException("Could not create ref.");
    }

    public final void attachView(SurfaceView surfaceView) {
        // The byte argument only selects the package-visible constructor, which delegates to the
        // private one.
        surfaceView.getHolder().addCallback(new FGSurfaceListener(
                (byte) 0));
    }

    public final void dispose() {
        // Repeated calls are ignored, so the native reference is released once.
        if (!this.disposed) {
            this.disposed = true;
            disposePreview(this.nativeRef);
        }
    }

    @Override
    public final SlideshowOutput.SlideshowMode getMode() {
        return SlideshowMode.PREVIEW;
    }

    private native long createPreviewRef();
    private native void disposePreview(long ref);
    private native long surfaceCreatedNative(long ref, Surface surface);
    private native void surfaceChangedNative(long ref, int width, int height);
    private native long surfaceDestroyedNative(long ref);
    private native void refreshFrameNative(long ref);
    private native void clearFrameNative(long ref, float r, float g, float b, float a);

    private class FGSurfaceListener
            implements
            SurfaceHolder.Callback {
        private FGSurfaceListener() {
        }

        FGSurfaceListener(byte marker) {
            this();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!SurfaceViewPreview.this.disposed)
                SurfaceViewPreview.this.surfaceCreatedNative(SurfaceViewPreview.this.nativeRef, holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (!SurfaceViewPreview.this.disposed)
                SurfaceViewPreview.this.surfaceChangedNative(SurfaceViewPreview.this.nativeRef, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!SurfaceViewPreview.this.disposed)
                SurfaceViewPreview.this.surfaceDestroyedNative(SurfaceViewPreview.this.nativeRef);
            // Removed even when already disposed, so the holder stops calling this listener.
            holder.removeCallback(this);
        }
    }
}
