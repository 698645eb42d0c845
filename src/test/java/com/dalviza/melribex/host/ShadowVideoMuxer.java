package com.dalviza.melribex.host;

import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device's media muxer, as far as the app reads its videos back: Robolectric's muxer writes the
 * samples, and once it stops, the device's media retriever knows the written file's length (its
 * last sample's time), as a device reads it from the file it made. Robolectric's retriever reads no
 * file.
 */
@Implements(MediaMuxer.class)
public class ShadowVideoMuxer extends ShadowMediaMuxer {
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static final Map<Long, Long> lastSampleTimes = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        paths.put(ReflectionHelpers.getField(muxer, "mNativeObject"), path);
    }

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int trackIndex, ByteBuffer buffer, int offset, int size,
            long presentationTimeUs, int flags) {
        lastSampleTimes.merge(muxer, presentationTimeUs, Math::max);
        ShadowMediaMuxer.nativeWriteSampleData(muxer, trackIndex, buffer, offset, size, presentationTimeUs, flags);
    }

    @Implementation
    protected static void nativeStop(long muxer) {
        ShadowMediaMuxer.nativeStop(muxer);
        String path = paths.remove(muxer);
        Long lastSampleTime = lastSampleTimes.remove(muxer);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(lastSampleTime == null ? 0 : lastSampleTime / 1000));
    }
}
