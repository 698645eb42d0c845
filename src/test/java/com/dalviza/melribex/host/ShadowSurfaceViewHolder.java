package com.dalviza.melribex.host;

import android.view.Surface;
import android.view.SurfaceView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A SurfaceView's holder as a device's: it hands out the view's Surface, where Robolectric's
 * holder hands out none. It only puts that holder in place of Robolectric's and shadows no method
 * itself, so the SurfaceView methods run on Robolectric's ShadowSurfaceView, which the shadows of
 * VideoView and GLSurfaceView extend: those views keep their own shadows (and holders).
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewHolder extends ShadowSurfaceView {
    public ShadowSurfaceViewHolder() {
        Surface surface = new Surface();
        ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        });
    }
}
