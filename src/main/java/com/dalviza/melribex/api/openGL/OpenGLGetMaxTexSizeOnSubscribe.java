/*
 * Emits the device's GL_MAX_TEXTURE_SIZE once, then completes. A temporary EGL context built from
 * OpenGLApi's context is created and made current on the subscribing thread, the limit is read,
 * and the context is released. All of this runs on whatever thread subscribes.
 */
package com.dalviza.melribex.api.openGL;

import android.opengl.GLES10;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.google.android.exoplayer.melribex.openGL.EGLContextManager;

import rx.Observable;
import rx.Subscriber;

public class OpenGLGetMaxTexSizeOnSubscribe implements Observable.OnSubscribe {
    @Override
    public void call(Object object) {
        // The raw OnSubscribe type delivers an Object, so it is cast to reach the subscriber.
        Subscriber subscriber = (Subscriber) object;

        // A temporary EGL context is needed to query the GL limit
        EGLContextManager eglManager = new EGLContextManager(
                OpenGLApi.getEglContext(),
                EGLContextManager.DEFAULT_SIZE,
                EGLContextManager.DEFAULT_SIZE)
                .create()
                .makeCurrent();

        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        // The limit has already been copied into the array, so the context can be released before
        // anything is emitted.
        eglManager.release();

        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(maxTextureSize[0]);
        }
        // Completion is sent even when the value was skipped because of unsubscription.
        subscriber.onCompleted();
    }
}
