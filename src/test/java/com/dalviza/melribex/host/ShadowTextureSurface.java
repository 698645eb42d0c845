package com.dalviza.melribex.host;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A SurfaceTexture's Surface in the start's graphics mode (Robolectric's NATIVE), where Robolectric
 * makes none from a SurfaceTexture (its native object is 0, so lockCanvas finds it released). As
 * on a device, the Surface is the producer end of a buffer queue (1x1, a SurfaceTexture's size
 * until set) that the app can lock a canvas on and post; the queue is Robolectric's native
 * ImageReader, which keeps no pixels drawn, and is closed with the Surface. Every other Surface,
 * and the LEGACY graphics mode, is Robolectric's own.
 */
@Implements(value = Surface.class, shadowPicker = ShadowTextureSurface.Picker.class, isInAndroidSdk = false,
        callNativeMethodsByDefault = true)
public class ShadowTextureSurface extends ShadowNativeSurface {
    @RealObject
    private Surface surface;

    @Implementation
    protected void __constructor__(SurfaceTexture surfaceTexture) {
        Shadow.invokeConstructor(Surface.class, surface, ClassParameter.from(SurfaceTexture.class, surfaceTexture));
        surface.transferFrom(ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 2).getSurface());
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowSurface.class, ShadowTextureSurface.class);
        }
    }
}
