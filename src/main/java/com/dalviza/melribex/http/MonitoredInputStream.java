/*
 * Wraps a stream and counts the bytes read or skipped. It tells a ProgressListener the running
 * count against the expected total each time more than notifyThreshold new bytes have come in,
 * with a last report on close.
 */
package com.dalviza.melribex.http;

import java.io.IOException;
import java.io.InputStream;

public class MonitoredInputStream extends InputStream {

    private final String logTag = "Fg/MonitoredInputStream"; //NOI18N

    private InputStream stream;
    private ProgressListener listener;

    private long bytesRead = 0;

    private long lastNotifiedBytes = 0;
    /**
     * Passed unchanged to every report; reads are never checked against it.
     */
    private long totalLength = -1;

    private int notifyThreshold = 1024;

    public MonitoredInputStream(InputStream inputStream, long total, ProgressListener progressListener) {
        this.stream = inputStream;
        this.totalLength = total;
        this.listener = progressListener;
    }

    boolean streaming = false;

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        // The forced report gives listeners the final count even when the last step was under the
        // threshold.
        notifyProgress(true);
        stream.close();
    }

    @Override
    public int read() throws IOException {
        int val = stream.read();
        // End of stream returns -1 and adds nothing to the count.
        if (val >= 0)
            bytesRead++;
        notifyProgress(false);
        return val;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        int read = stream.read(bytes);
        bytesRead += Math.max(0, read);
        notifyProgress(false);
        return read;
    }

    @Override
    public int read(byte[] bytes, int start, int count) throws IOException {
        int read = stream.read(bytes, start, count);
        bytesRead += Math.max(0, read);
        notifyProgress(false);
        return read;
    }

    @Override
    public long skip(long bytes) throws IOException {
        long skipped = stream.skip(bytes);
        bytesRead += skipped;
        notifyProgress(false);
        return skipped;
    }

    private void notifyProgress(boolean forced) {
        // Reports only after more than 1024 new bytes: with reads of 512 bytes, reports come at
        // 1536 and then at 3072.
        if (forced || (bytesRead - lastNotifiedBytes > notifyThreshold)) {
            lastNotifiedBytes = bytesRead;
            listener.onProgress(totalLength, bytesRead);
        }
    }

}
