/*
 * Assembles the ExoPlayer video and audio renderers for one MP4 source and hands them to the
 * player. The URI is swapped for a cached copy when NetworkCacheService returns one, a single
 * extractor sample source then feeds both renderers, and onRenderers receives them with the
 * bandwidth meter that measures the data source.
 */
package com.dalviza.melribex.util.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dalviza.melribex.service.NetworkCacheService;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

public class MelribexExoPlayerRendererBuilder implements MelribexExoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public MelribexExoPlayerRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public final void buildRenderers(MelribexExoPlayer fgPlayer) {
        // Buffer memory is handed out in 65536-byte segments.
        Allocator allocator = new DefaultAllocator(65536);

        // Build the video and audio renderers.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(fgPlayer.mainHandler,
                null);
        // Passing the meter here lets it measure the bytes this source loads.
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        Mp4Extractor mp4Extractor = new Mp4Extractor();
        
        Uri cachedUri = null;
        try {
            cachedUri = NetworkCacheService.getCachedUri(uri);
        } catch(IOException e) {
            Log.e("FGEPRendererBuilder", "NetworkCacheService.getCachedDataSource failed: " + e.getMessage());
        }

        // Covers both a failed lookup and a lookup that found no cached copy, falling back to the
        // given URI.
        if (cachedUri == null) {
            cachedUri = uri;
        }

        // Only Mp4Extractor is supplied, so only MP4 containers are parsed; 10485760 bytes (10
        // MiB) is the requested buffer size.
        SampleSource sampleSource = new ExtractorSampleSource(cachedUri, dataSource, allocator, 10485760, mp4Extractor);
        // Video scaling mode 1 scales the video to fit the surface.
        TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, null, true, 1, 5000L, null, fgPlayer.mainHandler, fgPlayer, 50);
        // Both renderers read from the same sample source and report events to fgPlayer on its
        // main handler.
        TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true, fgPlayer.mainHandler, fgPlayer);

        // Video takes slot 0 and audio slot 1; the other two slots stay null.
        fgPlayer.onRenderers(new TrackRenderer[] {videoRenderer, audioRenderer, null, null}, bandwidthMeter);
    }
}
