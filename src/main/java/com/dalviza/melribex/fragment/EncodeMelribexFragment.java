package com.dalviza.melribex.fragment;

import android.os.Bundle;

import com.dalviza.melribex.concurrent.EncodeMelribexTask;

import java.io.File;

/**
 * This Fragment allows the Melribex encoding / composition process to continue across
 * device configuration changes. It makes use of the Android hack trick of using a Fragment to
 * hold onto any data variables, so that they can be saved across configuration changes.
 */
public class EncodeMelribexFragment extends BaseFragment {

    /**
     * Default listener. It only copies error status and the output file into fields, so the state
     * is kept while no UI is attached.
     */
    private EncodeMelribexTask.EncoderListener listener = new EncodeMelribexTask.SimpleEncoderListener() {
        @Override
        public void onError(String s, int i) {
            statusText = s;
            progressPercent = i;
        }

        @Override
        public void onFinished(File outputFile) {
            encodedFile = outputFile;
        }
    };

    private EncodeMelribexTask.EncoderListener currentListener = listener;

    // Important state we want to keep around across configuration changes

    private File encodedFile = null;

    private String statusText = null;

    private int progressPercent = 0;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tell Android to not destroy this Fragment during configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, callbacks go back to the field-recording listener, which keeps
        // capturing state for the next attach.
        currentListener = listener;
    }
}
