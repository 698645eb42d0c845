package com.dalviza.melribex.concurrent;

import java.io.File;

/**
 * Holds the listener types for encoding.
 */
public class EncodeMelribexTask {
    public interface EncoderListener {
        /**
         * Called on UI thread when encoding is complete.
         *
         * @param encoded encoded Melribex file
         */
        void onFinished(File encoded);

        void onError(String message, int code);
    }

    /**
     * No-op listener, so callers override only the methods they need.
     */
    public static class SimpleEncoderListener implements EncoderListener {

        @Override
        public void onFinished(File encoded) { }

        @Override
        public void onError(String message, int code) { }

    }


}
