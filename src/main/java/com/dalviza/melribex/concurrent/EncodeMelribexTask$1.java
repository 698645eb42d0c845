/*
 * Renders the held melribex to a file on a worker thread with MelribexEncoder, turns encoder
 * callbacks into progress updates, and hands the file to listener.onFinished on the UI thread.
 * listener is called without a null check, so it must be set before the task runs. A render that
 * throws reaches the listener twice: first as an error update, then as onFinished(null).
 */
package com.dalviza.melribex.concurrent;

import android.os.AsyncTask;

import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.render.MelribexEncoder;

import java.io.File;

/**
 * Encodes the melribex in the background. Each progress update carries a mode in parts[0]: 0 is
 * render progress, 1 is progress from onRendererProgress, 2 is an error and 3 is an audio error.
 */
class EncodeMelribexTask$1 extends AsyncTask {

    /**
     * Receives onError from error updates and onFinished with the file, which may be null.
     */
    EncodeMelribexTask.EncoderListener listener;
    LocalMelribex melribex;

    @Override
    protected Object doInBackground(Object[] x0) {
        return this.encodeMelribex();
    }

    @Override
    protected void onPostExecute(Object x0) {
        this.listener.onFinished((File) x0);
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Runs on the worker thread; each publishProgress from the callbacks is delivered to
     * onProgressUpdate on the UI thread.
     */
    private File encodeMelribex() {
        MelribexEncoder encoder = new MelribexEncoder(this.melribex);
        // Stays null if render() throws.
        File encoded = null;

        try {
            encoded = encoder.render(
                    new MelribexEncoder.SimpleEncoderCallbacks() {
                        @Override
                        public final void onProgress(float progress) {
                            EncodeMelribexTask$1.this.publishProgress(
                                    new Object[]{
                                            Integer.valueOf(0),
                                            Float.valueOf(progress)
                                    }
                            );
                        }

                        @Override
                        public final void onAudioError() {
                            EncodeMelribexTask$1.this.publishProgress(
                                    new Object[]{
                                            Integer.valueOf(3)
                                    }
                            );
                        }

                        @Override
                        public final void onError(String error, int errorLevel, Exception e) {
                            // Errors reported by the encoder carry three parts: mode 2, the
                            // message and the level.
                            Object[] progress = new Object[]{
                                    Integer.valueOf(2),
                                    error,
                                    Integer.valueOf(errorLevel)
                            };
                            EncodeMelribexTask$1.this.publishProgress(progress);
                        }

                        @Override
                        public final void onRendererProgress(float progress) {
                            EncodeMelribexTask$1.this.publishProgress(
                                    new Object[]{
                                            Integer.valueOf(1),
                                            Float.valueOf(progress)
                                    }
                            );
                        }
                    }
            );
        } catch (Exception e) {
            // A thrown exception gives only two parts, so no level is sent.
            Object[] progress = new Object[]{
                    Integer.valueOf(2),
                    e.getMessage()
            };
            this.publishProgress(
                    progress
            );
        }
        return encoded;
    }

    @Override
    protected void onProgressUpdate(Object[] parts) {
        int mode = ((Integer) parts[0]).intValue();
        switch (mode) {
            case 0:
                float f = ((Float) parts[1]).floatValue();
                break;
            case 1:
                float f1 = ((Float) parts[1]).floatValue();
                break;
            case 2:
                String error = (String) parts[1];
                // Errors from a thrown exception carry no level
                int errorLevel = parts.length > 2 ? ((Integer) parts[2]).intValue() : 0;
                // An exception with message "disk full" arrives as {2, "disk full"} and reaches
                // onError("disk full", 0).
                this.listener.onError(error, errorLevel);
                break;
            default:

        }
    }
}
