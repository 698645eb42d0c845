/*
 * MediaRecorder error listener that logs the what and extra codes and interrupts the stored
 * thread, so a wait or sleep on that thread ends with InterruptedException.
 */
package com.dalviza.melribex.renderer;

import android.media.MediaRecorder;
import android.util.Log;

final class CamUtil$2
        implements MediaRecorder.OnErrorListener
{
        Thread thread;

        @Override
        public final void onError(MediaRecorder mediarecorder, int i, int j)
        {
                Log.e("CamUtil", (new StringBuilder("Error recording: what ")).append(i).append(" extra ").append(j).toString());
                thread.interrupt();
        }
}
