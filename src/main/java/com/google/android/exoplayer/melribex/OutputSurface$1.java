/*
 * Wakes threads waiting on an OutputSurface's frameAvailableCondition when its SurfaceTexture
 * delivers a frame. Under the surface's lock it sets both frame flags and then signals all
 * waiters. The outputSurface field must be assigned before any frame arrives.
 */
package com.google.android.exoplayer.melribex;

import android.graphics.SurfaceTexture;

class OutputSurface$1
        implements SurfaceTexture.OnFrameAvailableListener {

    OutputSurface outputSurface;
        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            new StringBuilder("onFrameAvailable(").append(st.hashCode()).append(")");
            outputSurface.lock.lock();
            try {
                outputSurface.frameReceived.set(true);
                outputSurface.frameAvailable.set(true);
                outputSurface.frameAvailableCondition.signalAll();
            } finally {
                outputSurface.lock.unlock();
            }
        }
    }
