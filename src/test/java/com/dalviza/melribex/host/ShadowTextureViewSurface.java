package com.dalviza.melribex.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A TextureView's SurfaceTexture as a device's: once the view is attached to a window and laid
 * out, it makes its SurfaceTexture and hands it to its listener (onSurfaceTextureAvailable), as a
 * device does at the view's first draw, where Robolectric draws no frame and has no hardware layer
 * to make one with. Leaving the window releases it through the view's own code
 * (onSurfaceTextureDestroyed).
 */
@Implements(TextureView.class)
public class ShadowTextureViewSurface extends ShadowTextureView {
    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        makeSurfaceTexture();
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        makeSurfaceTexture();
    }

    private void makeSurfaceTexture() {
        if (view.getSurfaceTexture() == null && view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(view.getWidth(), view.getHeight());
            ReflectionHelpers.setField(view, "mSurface", texture);
            if (view.getSurfaceTextureListener() != null) {
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
