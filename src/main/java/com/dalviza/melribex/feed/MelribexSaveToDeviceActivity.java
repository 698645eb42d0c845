/*
 * Launched with a Melribex parcelable, the activity checks write permission and loads the poster.
 * It then downloads the video into the uri cache behind a blocking progress dialog, passing the
 * transcoder and a transcode target file to the success callback. The melribex travels in the
 * intent and in the saved instance state under one key. The callbacks built by MelribexShareHelper
 * decide what follows a download or a failure, and both receive this::finish.
 */
package com.dalviza.melribex.feed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.concurrent.FileDownloadOnSubscribe;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Uris;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.MelribexShareHelper$$Lambda$16;
import com.dalviza.melribex.widget.MelribexShareHelper$$Lambda$17;
import com.dalviza.melribex.widget.MelribexShareHelper$$Lambda$18;
import com.dalviza.melribex.widget.MelribexShareHelper$$Lambda$19;
import com.dalviza.melribex.widget.MelribexShareHelper$$Lambda$20;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Screen that downloads a melribex's video to local storage and then finishes. Nothing starts
 * until write access to external storage is granted.
 */
public class MelribexSaveToDeviceActivity extends RxBaseActivity {

    /**
     * The same key is used for the launch intent extra and the saved instance state, so a
     * recreated activity finds the melribex where a new one does.
     */
    private static final String extraKey = ActivityConstants.extraName("MELRIBEX");

    @Bind(R.id.root_layout)
    FrameLayout rootLayout;

    @Bind(R.id.poster)
    PosterAssetView poster;

    Melribex melribex;

    final MelribexTranscoder transcoder = new MelribexTranscoder();

    /**
     * Set true when the download work starts; onPause cancels the transcoder only while it is
     * true. finish clears it, so the pause that follows finishing does not cancel.
     */
    final AtomicBoolean transcoding = new AtomicBoolean(false);


    public static void start(Context context, Melribex melribex) {
        Activities.startActivity(context, createIntent(context, melribex));
    }

    /**
     * Melribex goes in as a parcelable under extraKey, and onCreate reads it back with
     * getParcelable.
     */
    public static Intent createIntent(Context context, Melribex melribex) {
        return new Intent(context, MelribexSaveToDeviceActivity.class)
                .putExtra(extraKey, melribex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_melribex_save_to_device);

        // This must follow setContentView, because binding looks up poster and root_layout in the
        // inflated layout and fails if either is missing.
        ButterKnife.bind(this);

        // savedInstanceState is passed in as well, so the melribex stored by onSaveInstanceState
        // under the same key can be read back.
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);

        // This is null when neither the intent nor the saved state carries the key.
        melribex = extras.getParcelable(extraKey);

        // 123 is the permission request code. With a null melribex nothing is started and the
        // screen stays open.
        new PermissionChecker(123, () -> {
            if (melribex != null) {
                // The loading dialog is requested before the poster loads and hidden inside the
                // callback given to setPosterFromMelribex, so the download work runs only when the
                // poster view calls it.
                getLoadingDialog();
                poster.setPosterFromMelribex(melribex, false, Optional.of(() -> {
                    hideLoadingDialog();
                    transcoding.set(true);

                    MelribexShareHelper helper = new MelribexShareHelper(this);
                    helper.channelName = "Overflow";
                    Action0 onFinished = this::finish;
                    Uri url = Flipagrams.getVideoUrl(melribex);

                    // The dialog is not cancelable by the user, and the same instance is handed to
                    // the lifecycle subscriber and to all three download callbacks.
                    ProgressDialog dialog = new ProgressDialog(helper.activity);
                    dialog.setIndeterminate(true);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setTitle(helper.activity.getString(R.string.fg_string_please_wait));
                    dialog.setProgressNumberFormat("");
                    dialog.setCancelable(false);
                    dialog.setMax(100);
                    dialog.show();

                    // target file for the transcoded copy of the downloaded video
                    File file = Storage.getHashedUriCacheFile(
                            Uris.getFileUri(MelribexApplication.getInstance(), Storage.getUriCacheFile(url)),
                            "transcoded", ".mp4");

                    // This subscription lasts until the activity's PAUSE event; lifecycle events
                    // that pass the filter reach the dialog's subscriber on the main thread.
                    helper.activity.lifecycleSubject.asObservable()
                            .compose(helper.activity.bindUntilEvent(ActivityEvent.PAUSE))
                            .filter(MelribexShareHelper$$Lambda$16.create())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(MelribexShareHelper$$Lambda$17.create(dialog));

                    FileDownloadOnSubscribe download = new FileDownloadOnSubscribe();
                    download.uri = url;
                    // The download writes to the uri's cache file, the same file whose file URI
                    // Storage uses to derive the transcode target above.
                    download.file = Storage.getUriCacheFile(url);
                    download.progressListener = MelribexShareHelper$$Lambda$18.create(helper, dialog);
                    // The first callback gets the transcoder, the target file and onFinished; the
                    // second gets only the dialog and onFinished.
                    download.subscribeDownload(helper.activity,
                            MelribexShareHelper$$Lambda$19.create(helper, dialog, onFinished, melribex, transcoder, file),
                            MelribexShareHelper$$Lambda$20.create(helper, dialog, onFinished));
                }));
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE").checkAndRequest();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the flag before cancel keeps a later pause from cancelling again until the flag
        // is set anew.
        if (transcoding.get()) {
            transcoding.set(false);
            transcoder.cancel();
        }
    }

    @Override
    public void finish() {
        transcoding.set(false);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A missing melribex is simply not saved, so a restore then finds no extra.
        if (melribex != null) {
            outState.putParcelable(extraKey, melribex);
        }
        super.onSaveInstanceState(outState);
    }

}
