/*
 * Callable that sets a track's volume through its native handle; self and volume must be set
 * first.
 */
package com.dalviza.melribex.renderer;

import java.util.concurrent.Callable;

class AudioTrack$3
        implements Callable
{
        float volume;
        AudioTrack self;

        @Override
        public Object call()
                throws Exception
        {
                self.setVolumeNative(self.nativeHandle, volume);
                return null;
        }
}
