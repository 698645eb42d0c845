/*
 * Bridges a stream that emits a File to the helper's transcodeDownloadedVideo. That method
 * receives the captured dialog, action, melribex, transcoder and file, followed by the emitted
 * file.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;

import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.melribex.Melribex;

import java.io.File;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Handles the transcoded File once it arrives, passing it along with everything captured: the
 * helper, the dialog, the follow-up action, the melribex, the transcoder and the original file.
 */
public final class MelribexShareHelper$$Lambda$19 implements Action1 {
    private final MelribexShareHelper helper;
    private final ProgressDialog progressDialog;
    /**
     * This action is never run here; it is only handed on to transcodeDownloadedVideo.
     */
    private final Action0 action;
    private final Melribex melribex;
    private final MelribexTranscoder transcoder;
    /**
     * This captured file goes in ahead of the emitted one, so the call gets two File arguments
     * whose positions must not be swapped.
     */
    private final File file;

    private MelribexShareHelper$$Lambda$19(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog, Action0 action0, Melribex melribex, MelribexTranscoder melribexTranscoder, File file) {
        this.helper = melribexShareHelper;
        this.progressDialog = progressDialog;
        this.action = action0;
        this.melribex = melribex;
        this.transcoder = melribexTranscoder;
        this.file = file;
    }

    public static Action1 create(MelribexShareHelper melribexShareHelper, ProgressDialog progressDialog, Action0 action0, Melribex melribex, MelribexTranscoder melribexTranscoder, File file) {
        return new MelribexShareHelper$$Lambda$19(melribexShareHelper, progressDialog, action0, melribex, melribexTranscoder, file);
    }

    @Override
    public void call(Object downloadedFile) {
        // Any type other than File throws ClassCastException before transcodeDownloadedVideo
        // starts; null passes through as null.
        this.helper.transcodeDownloadedVideo(this.progressDialog, this.action, this.melribex, this.transcoder, this.file, (File) downloadedFile);
    }
}
