/*
 * Stand-in for com.google.android.exoplayer.melribex.extractor.FlipExtractorSampleSource, the
 * app's sample source for clips, which the in-tree twin package lacks. It reads the uri's tracks
 * with ExoPlayer's ExtractorSampleSource, through the given extractor, or through every known
 * one when none is given.
 */
package com.google.android.exoplayer.melribex.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public final class FlipExtractorSampleSource implements SampleSource {
    private final ExtractorSampleSource source;

    public FlipExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, Extractor extractor) {
        this.source = new ExtractorSampleSource(uri, dataSource, allocator, ExtractorSampleSource.DEFAULT_BUFFER_SIZE,
                extractor == null ? new Extractor[0] : new Extractor[] {extractor});
    }

    @Override
    public SampleSourceReader register() {
        return source.register();
    }
}
