package com.dalviza.melribex.host;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView's holder as a device's: it hands out the view's Surface, where Robolectric's
 * holder hands out none.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewHolder extends ShadowSurfaceView {
    private final Surface surface = new Surface();
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
