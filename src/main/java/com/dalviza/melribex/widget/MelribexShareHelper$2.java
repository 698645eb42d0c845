/*
 * Media scanner client that scans the captured file. When the scan ends, it disconnects, dismisses
 * the loading dialog and starts the share intent with the scanned content URI as its stream extra.
 */
package com.dalviza.melribex.widget;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dalviza.melribex.activity.Activities;

class MelribexShareHelper$2 implements MediaScannerConnection.MediaScannerConnectionClient {
    final MelribexShareHelper val$helper;
    final Intent val$intent;
    final Uri val$uri;

    MelribexShareHelper$2(MelribexShareHelper melribexShareHelper, Uri uri, Intent intent) {
        this.val$helper = melribexShareHelper;
        this.val$uri = uri;
        this.val$intent = intent;
    }

    @Override
    public void onMediaScannerConnected() {
        // The scan starts only once the connection is up, letting the scanner derive the MIME
        // type from the file extension.
        this.val$helper.mediaScanner.scanFile(this.val$uri.getPath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scanner connection is released before the activity starts.
        this.val$helper.mediaScanner.disconnect();
        this.val$helper.dismissLoadingDialog();
        // The URI from the scan, not the original file URI, becomes the stream extra. The
        // clear-when-task-reset flag removes the started activity from the task when that task is
        // next reset.
        Activities.startActivity(this.val$helper.activity, this.val$intent.putExtra("android.intent.extra.STREAM", uri).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
    }
}
