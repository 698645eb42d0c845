/*
 * Transcoder listener for sharing. On success it deletes the source and hands the target file to
 * scanAndShare with the captured intent; on error or cancel it deletes both files and shows a
 * message dialog. Progress callbacks are ignored, so the loading dialog is the only feedback while
 * work runs.
 */
package com.dalviza.melribex.widget;

import android.content.Intent;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.util.IO;
import com.crashlytics.android.Crashlytics;

import java.io.File;

class MelribexShareHelper$3 implements MelribexTranscoder.Listener {
    final MelribexShareHelper val$helper;
    final Intent val$intent;
    final File val$sourceFile;
    final File val$targetFile;

    MelribexShareHelper$3(MelribexShareHelper melribexShareHelper, File file, Intent intent, File file2) {
        this.val$helper = melribexShareHelper;
        this.val$sourceFile = file;
        this.val$intent = intent;
        this.val$targetFile = file2;
    }

    @Override
    public final void onSuccess(File finalFile) {
        // The loading dialog is dismissed first on every outcome of this listener.
        this.val$helper.dismissLoadingDialog();
        IO.delete(this.val$sourceFile);
        // The captured target file, not the finalFile argument, is what gets scanned and shared;
        // the third argument is passed as null.
        this.val$helper.scanAndShare(this.val$intent, this.val$targetFile, null);
    }

    @Override
    public final void onProgress(long bytesTransferred, long bytesTotal) {
    }

    @Override
    public final void onError(Exception exception) {
        // The exception is logged before cleanup, and the user sees the network error message
        // whatever the exception type.
        Crashlytics.logException(exception);
        this.val$helper.dismissLoadingDialog();
        IO.delete(this.val$sourceFile);
        IO.delete(this.val$targetFile);
        Dialogs.createMessageDialogByResId(this.val$helper.activity, R.string.fg_string_error_network);
    }

    @Override
    public final void onComplete() {
        // Cancellation cleans up the same two files as an error but shows the canceled message
        // instead of the error one.
        this.val$helper.dismissLoadingDialog();
        IO.delete(this.val$sourceFile);
        IO.delete(this.val$targetFile);
        Dialogs.createMessageDialogByResId(this.val$helper.activity, R.string.fg_string_download_canceled);
    }
}
