/*
 * Exposes OpenGL facts needed elsewhere. updateMaxTexSize queries the maximum texture size off the
 * main thread and saves it in preferences, and getEglContext hands back the context held by
 * OpenGLResourceManager.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.openGL.OpenGLGetMaxTexSizeOnSubscribe;
import com.dalviza.melribex.util.Prefs;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import javax.microedition.khronos.egl.EGLContext;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OpenGLApi extends AbstractApi {

    public static int maxTexSizeWidth = 0, maxTexSizeHeight = 0;

    /**
     * Fire and forget: both subscription and delivery run on the computation scheduler, and the
     * value is saved through Prefs. A failure is only logged, leaving any stored value unchanged.
     */
    public static void updateMaxTexSize() {
        Observable.create(new OpenGLGetMaxTexSizeOnSubscribe())
            .subscribeOn(Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer maxTexSize) {
                    Prefs.setOglMaxTexSize(maxTexSize);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e("FG/OpenGLApi", "Error updating opengl max texture size", throwable);
                }
            });
    }

    public static EGLContext getEglContext() {
        return OpenGLResourceManager.getEglContext();
    }
}
