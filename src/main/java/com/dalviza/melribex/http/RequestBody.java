/*
 * Supplies request bodies that copy bytes from an input stream to an output sink, reporting
 * progress after each chunk. Byte-array and string bodies are stream bodies over an in-memory
 * array of known length. The form body encodes its Pairs once, caches the bytes and builds a fresh
 * stream for every write. Callers read length() for the size, then call writeTo with a buffer and
 * a listener, and the stream is closed when writing ends.
 */
package com.dalviza.melribex.http;

import com.dalviza.melribex.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RequestBody {

    /** Length of the body if known, or -1 if unknown. */
    long length();

    /** Writes the contents of this request body to {@code sink}. */
    void writeTo(OutputStream sink, byte[] buffer, ProgressListener progressListener) throws IOException;

    // Supports
    //  1) Raw streams of data
    public static class StreamRequestBody implements RequestBody {
        /**
         * Read and then closed by writeTo, so a plain stream body can be written only once;
         * FormRequestBody reassigns it before each write.
         */
        InputStream stream;
        /**
         * Stays -1 when the size is unknown, which skips the early stop and makes the final count
         * check always log a warning.
         */
        private long length = -1L;
        private boolean streaming = false;
        private static String logTag = "Fg/StreamRequestBody";

        private StreamRequestBody() {
        }

        public StreamRequestBody(boolean streaming, InputStream stream) {
            this.streaming = streaming;
            this.stream = stream;
        }

        public StreamRequestBody(boolean streaming, InputStream stream, long length) {
            this.streaming = streaming;
            this.stream = stream;
            this.length = length;
        }

        @Override
        public long length() {
            return length;
        }

        @Override
        public void writeTo(OutputStream outputStream, byte[] buffer, ProgressListener progressListener) throws IOException {
            int bytesLeft = -1;
            int bytesWrote = 0;
            try {
            // The cap check runs after a read but before the write, so a chunk that crosses length
            // is written whole and only the following chunk is dropped. Example: 10 bytes with a
            // 4-byte buffer writes 4, 8, 10, then read returns -1 and the counts match.
            while ((bytesLeft = stream.read(buffer)) != -1) {
                if (length != -1L && bytesWrote >= length)
                    break;
                outputStream.write(buffer, 0, bytesLeft);
                bytesWrote += bytesLeft;
                // length() is called virtually, so a form body reports its encoded size here; the
                // listener must be non-null.
                progressListener.onProgress(length(), bytesWrote);
            }
            if (bytesWrote != length) {
                Log.w(logTag, "Wrote " + bytesWrote + " bytes, but expected length was: " + length);
            } else {
                new StringBuilder("Wrote ").append(bytesWrote).append(" bytes, as expected");
            }
            } finally {
                // Closing in finally releases the stream even when a write or the listener throws.
                stream.close();
            }
        }
    }

    // Supports
    // 1) Byte Arrays
    public static class ByteRequestBody extends StreamRequestBody {
        public ByteRequestBody(boolean streaming, byte[] bytes) {
            this(streaming, bytes, bytes.length);
        }

        private ByteRequestBody(boolean streaming, byte[] bytes, int length) {
            super(streaming, new ByteArrayInputStream(bytes, 0, length), length);
        }
    }


    // Supports
    // 1) A Java String
    public static class StringRequestBody extends ByteRequestBody {
        public StringRequestBody(boolean streaming, String data) {
            // getBytes() with no charset uses the platform default encoding.
            super(streaming, data.getBytes());
        }
    }

    // Supports
    //  1) {@link Pairs}
    public static class FormRequestBody extends StreamRequestBody {
        String charsetName;
        private Pairs pairs;
        private byte[] encodedBytes = null;

        private FormRequestBody(Pairs pairs, String charsetName) {
            this.pairs = pairs;
            this.charsetName = charsetName;
        }

        public FormRequestBody(Pairs pairs) {
            this(pairs, "UTF-8");
        }

        @Override
        public final void writeTo(OutputStream sink, byte[] buffer, ProgressListener progressListener) throws IOException {
            // super.writeTo() reads from this.stream, so it has to be set first.
            stream = new ByteArrayInputStream(getEncodedBytes());
            super.writeTo(sink, buffer, progressListener);
        }

        @Override
        public final long length() {
            long length = -1;
            try {
                // An IOException from encoding is swallowed, leaving the unknown-length value -1.
                length = getEncodedBytes().length;
            } catch (IOException e) {
            }
            return length;
        }

        private byte[] getEncodedBytes() throws IOException {
            // Encoding runs once; later length() and writeTo calls reuse the cached array, so
            // later changes to pairs are not reflected.
            if (encodedBytes == null) {
                encodedBytes = pairs.toQueryString(charsetName).getBytes();
            }
            return encodedBytes;
        }
    }
}
