/*
 * Stand-in for com.google.android.exoplayer.extractor.ExtractorSampleSource (ExoPlayer r1, not
 * served): a SampleSource over a uri read through a DataSource. On a loader thread it opens the
 * uri and asks each Extractor in turn for the container's tracks; the first that knows the
 * container gives the tracks' formats. Samples are not read, as nothing decodes them here.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public final class ExtractorSampleSource implements SampleSource, SampleSource.SampleSourceReader {
    /** Buffer size used when the caller gives none: 16 MiB. */
    public static final int DEFAULT_BUFFER_SIZE = 16 * 1024 * 1024;

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;
    private final Extractor[] extractors;

    private Thread loader;
    private volatile MediaFormat[] formats;
    private volatile IOException error;
    private boolean[] trackEnabled;
    private int registrations;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator) {
        this(uri, dataSource, allocator, DEFAULT_BUFFER_SIZE);
    }

    /**
     * The allocator and requestedBufferSize are stored but never read here. ExoPlayer's source
     * uses them to buffer loaded samples.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
            Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
        this.extractors = extractors != null && extractors.length > 0 ? extractors
                : new Extractor[] {new Mp4Extractor(), new Mp3Extractor(), new AdtsExtractor()};
    }

    @Override
    public synchronized SampleSourceReader register() {
        registrations++;
        return this;
    }

    @Override
    public synchronized boolean prepare(long positionUs) {
        if (formats != null) {
            return true;
        }
        if (loader == null) {
            loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, "ExtractorSampleSource:Loader");
            loader.start();
        }
        return false;
    }

    /**
     * Only the track formats are read, and the uri is opened again for each extractor that is
     * tried. ExoPlayer's source instead extracts samples and queues them for the renderers.
     */
    private void load() {
        try {
            for (Extractor extractor : extractors) {
                long length = dataSource.open(new DataSpec(uri));
                try {
                    MediaFormat[] found = extractor.readTrackFormats(new DataSourceInputStream(dataSource), length);
                    if (found != null) {
                        synchronized (this) {
                            trackEnabled = new boolean[found.length];
                            formats = found;
                        }
                        return;
                    }
                } finally {
                    dataSource.close();
                }
            }
            error = new IOException("None of the available extractors could read " + uri);
        } catch (IOException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new IOException("Cannot read " + uri, e);
        }
    }

    @Override
    public int getTrackCount() {
        return formats.length;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return formats[track];
    }

    @Override
    public synchronized void enable(int track, long positionUs) {
        trackEnabled[track] = true;
    }

    @Override
    public synchronized void disable(int track) {
        trackEnabled[track] = false;
    }

    @Override
    public void seekToUs(long positionUs) {
        // Nothing is buffered, so there is nothing to discard.
    }

    @Override
    public long getBufferedPositionUs() {
        // As soon as the formats are known, this stub reports every track as buffered to its end.
        // ExoPlayer's ExtractorSampleSource reports how far samples have actually been loaded.
        return formats != null ? TrackRenderer.END_OF_TRACK_US : TrackRenderer.UNKNOWN_TIME_US;
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (error != null) {
            throw error;
        }
    }

    /**
     * Only the registration count drops here. ExoPlayer's source also releases its loader once the
     * last registration is released.
     */
    @Override
    public synchronized void release() {
        if (registrations > 0) {
            registrations--;
        }
    }

    /** Reads a DataSource that is already open. */
    private static final class DataSourceInputStream extends InputStream {
        private final DataSource source;
        private final byte[] single = new byte[1];

        DataSourceInputStream(DataSource source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            int n = read(single, 0, 1);
            return n < 0 ? -1 : single[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            int n;
            do {
                n = source.read(buffer, offset, length);
            } while (n == 0);
            return n;
        }
    }
}
