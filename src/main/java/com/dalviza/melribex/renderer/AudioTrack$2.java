/*
 * Callable that sets a track's output start, in microseconds, through its native handle; self and
 * outputStartUs must be set first.
 */
package com.dalviza.melribex.renderer;

import java.util.concurrent.Callable;

class AudioTrack$2
        implements Callable
{
        long outputStartUs;
        AudioTrack self;

        @Override
        public Object call()
                throws Exception
        {
                self.setOutputStartUsNative(self.nativeHandle, outputStartUs);
                return null;
        }
}
