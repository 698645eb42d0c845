/*
 * MediaRecorder info listener that wakes a thread waiting on lock when the recorder reports code
 * 800; other info codes are ignored.
 */
package com.dalviza.melribex.renderer;

import android.media.MediaRecorder;

final class CamUtil$1
        implements MediaRecorder.OnInfoListener
{
        Object lock;

        @Override
        public final void onInfo(MediaRecorder mediarecorder, int i, int j)
        {
                // 800: maximum duration reached
                if(i == 800)
                {
                        synchronized(lock)
                        {
                                // notify wakes a single waiter, not all of them.
                                lock.notify();
                        }
                }
        }
}
