package com.dalviza.melribex.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The device camera for a test: Robolectric's camera, except that a picture taken is a real 64x48
 * JPEG (Robolectric's own hands over an empty one), and its callbacks arrive as a device's do:
 * posted to the looper of the thread that opened the camera (the main looper if that thread has
 * none), so they run after takePicture has returned.
 */
@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            eventHandler.post(shutter::onShutter);
        }
        if (jpeg != null) {
            byte[] data = jpegBytes();
            eventHandler.post(() -> jpeg.onPictureTaken(data, camera));
        }
    }

    private static byte[] jpegBytes() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
