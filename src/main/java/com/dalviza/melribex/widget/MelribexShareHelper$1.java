/*
 * Transcoder listener for saving a video to the device. On success it moves the finished file into
 * a new camera video file and broadcasts a media scan for it; on cancel it removes both files.
 * Errors go to handleShareError on the owning helper along with both files, the dialog and the
 * action. Every dialog change is posted with runOnUiThread rather than made directly.
 */
package com.dalviza.melribex.widget;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Storage;

import java.io.File;
import java.io.IOException;

import rx.functions.Action0;

class MelribexShareHelper$1 implements MelribexTranscoder.Listener {
    final MelribexShareHelper this$0;
    final Action0 val$action;
    final ProgressDialog val$dialog;
    final File val$sourceFile;
    final File val$targetFile;

    MelribexShareHelper$1(MelribexShareHelper melribexShareHelper, File file, ProgressDialog progressDialog, Action0 action0, File file2) {
        this.this$0 = melribexShareHelper;
        this.val$sourceFile = file;
        this.val$dialog = progressDialog;
        this.val$action = action0;
        this.val$targetFile = file2;
    }

    @Override
    public final void onSuccess(File finalFile) {
        // The source is deleted before the move, so if the move fails the source is already gone
        // when onError passes it on.
        IO.delete(this.val$sourceFile);
        File renamedFile = Storage.createCameraVideoFile();
        try {
            // A failed move is routed through onError and returns early, so no scan broadcast or
            // success toast follows.
            IO.move(finalFile, renamedFile);
        } catch (IOException e) {
            onError(e);
            return;
        }
        // The scan request names the renamed file, so the media store records it under its new
        // path.
        MelribexApplication.getAppContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(renamedFile)));
        this.this$0.activity.runOnUiThread(MelribexShareHelper$1$$Lambda$1.$default$lambdaFactory$(this.val$dialog, this.val$action));
    }

    @Override
    public final void onProgress(long bytesRead, long bytesTotal) {
        // Progress is forwarded raw; the posted runnable scales it into the dialog's range.
        this.this$0.activity.runOnUiThread(MelribexShareHelper$1$$Lambda$2.$default$lambdaFactory$(bytesRead, bytesTotal, this.val$dialog));
    }

    @Override
    public final void onError(Exception exception) {
        this.this$0.handleShareError(exception, this.val$dialog, this.val$sourceFile, this.val$targetFile, this.val$action);
    }

    @Override
    public final void onComplete() {
        // Cancellation removes both the source and target files, whereas success keeps the output
        // by moving it.
        IO.delete(this.val$sourceFile);
        IO.delete(this.val$targetFile);
        this.this$0.activity.runOnUiThread(MelribexShareHelper$1$$Lambda$3.$default$lambdaFactory$(this.val$dialog, this.val$action));
    }
}
