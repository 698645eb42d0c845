/*
 * Receives a byte count against a total; NONE ignores every report, sparing callers null checks.
 */
package com.dalviza.melribex.http;

public interface ProgressListener {

    void onProgress(long total, long progress);

    static final ProgressListener NONE = new ProgressListener() {
        @Override
        public final void onProgress(long total, long progress) {

        }
    };

}
