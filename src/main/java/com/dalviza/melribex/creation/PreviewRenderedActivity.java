/*
 * Shows the rendered result of a creation with play and rewind controls, and a progress dialog
 * while rendering runs. onCreate binds the views and wires both buttons to the player through
 * throttled click streams. It then takes the first melribex from melribexRelay and listens to
 * finalization tracker events for that melribex's id. For step 1, a start event shows the dialog
 * at zero and progress events move it. The finish event dismisses the dialog, loads the working
 * file melribex.mp4 into videoAsset at the melribex's output size and starts playback.
 */
package com.dalviza.melribex.creation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.creation.finalize.RenderService;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Storage;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorOnBackpressureBuffer;

public class PreviewRenderedActivity extends AbstractCreationActivity {

    @Bind(R.id.video)                  VideoAssetView videoAsset;
    @Bind(R.id.progressPlay)           ProgressBar    progressBar;
    @Bind(R.id.playBtn)                View           playButton;
    @Bind(R.id.rewindBtn)              View           rewindButton;

    /**
     * Built in the constructor from the application context, so it exists before onCreate.
     * onCreate registers with it only once a melribex arrives.
     */
    final FinalizationTracker finalizationTracker;

    public PreviewRenderedActivity() {
        finalizationTracker = new FinalizationTracker(MelribexApplication.getAppContext());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request read storage permission for this activity
        this.permissionHelper.checkOrRequest(99, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
        });

        setContentView(R.layout.activity_creation_preview_rendered);
        // Must follow setContentView, because binding looks the fields up in the inflated layout.
        // The click handlers below read videoAsset through these fields.
        ButterKnife.bind(this);

        configureActionBar(false, true);
        getToolbar().setTitleTextColor(Color.WHITE);
        Graphics.tintDrawable(getToolbar().getNavigationIcon(), Color.WHITE);

        Bundle params = Bundles.getActivityExtras(PreviewRenderedActivity.this, savedInstanceState);
        if (params == null) {
            params = new Bundle();
        }

        RxView.clicks(findTypedView(R.id.rewindBtn))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(this::blockDoubleClick)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Pausing before the seek leaves the video stopped on its first frame instead
                    // of playing on.
                    this.videoAsset.player.playerControl.pause();
                    this.videoAsset.player.playerControl.seekTo(0);
                });

        RxView.clicks(findTypedView(R.id.playBtn))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(this::blockDoubleClick)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Play always seeks to 0 first, so it restarts from the beginning rather than
                    // resuming where playback stopped.
                    this.videoAsset.player.playerControl.seekTo(0);
                    this.videoAsset.player.playerControl.start();
                });


        // Built once and captured by the event lambdas below. It stays hidden until a step 1 start
        // event calls show. Its max of 100 matches the percent scale used for progress.
        ProgressDialog renderProgressDialog = new ProgressDialog(this);
        renderProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        renderProgressDialog.setTitle(getString(R.string.fg_string_please_wait_rendering));
        // An empty format blanks the current/max count label, leaving the bar and percent.
        renderProgressDialog.setProgressNumberFormat("");
        renderProgressDialog.setCancelable(true);
        // Cancel asks RenderService to stop as well as closing the dialog. Because the dialog is
        // cancelable, the back key can also close it, and that does not call this listener.
        renderProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog1, which) -> RenderService.requestCancel(this));
        renderProgressDialog.setMax(100);

        // Bound until DESTROY, so this stream and the inner event stream end when the activity
        // is destroyed.
        this.melribexRelay
                .lift(OperatorAsObservable.<CreationMelribex>instance())
                .compose(this.<CreationMelribex>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                    .subscribe(melribex -> {

                        // A new tracker registration is made for each melribex this stream
                        // delivers, and events are checked against that melribex's id.
                        final Observable<FinalizationTracker.FinalizationEvent> eventsObservable = this.finalizationTracker.register().events
                                .lift(OperatorAsObservable.<FinalizationTracker.FinalizationEvent>instance())
                                .compose(this.<FinalizationTracker.FinalizationEvent>bindUntilEvent(ActivityEvent.DESTROY))
                                .lift(OperatorOnBackpressureBuffer.<FinalizationTracker.FinalizationEvent>instance())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(event -> event.matchesMelribexId(melribex.getId()));

                        // doOnNext sees every event for this melribex before the two filters
                        // below. Start and progress events therefore reach the dialog, while the
                        // subscriber runs only for step 1's finished event.
                        eventsObservable
                                .doOnNext(event -> {
                                    // Events of other steps pass through without touching the
                                    // dialog.
                                    if (event.matchesStep(1)) {
                                        if (FinalizationTracker.StepStartedEvent.class.isInstance(event)) {
                                            // Switches to a determinate bar reset to 0, so a new
                                            // start does not show an old value.
                                            renderProgressDialog.setIndeterminate(false);
                                            renderProgressDialog.setProgress(0);
                                            renderProgressDialog.show();
                                        } else if (FinalizationTracker.ProgressEvent.class.isInstance(event)) {
                                            // Scales getPercent by 100 and caps it at the dialog's
                                            // max: 0.42 gives 42 and 1.3 gives 100. The cast
                                            // truncates, so 0.999 gives 99.
                                            renderProgressDialog.setProgress((int) Math.min(100, event.getPercent() * 100));
                                        }
                                    }
                                })
                                .filter(event -> FinalizationTracker.StepFinishedEvent.class.isInstance(event))
                                .filter(event -> event.matchesStep(1))
                                .subscribe(event -> {
                                    // We finished rendering, let's play the result
                                    renderProgressDialog.dismiss();

                                    // Set the rendered asset to play the final Melribex
                                    this.videoAsset.setVideo(
                                            Uri.fromFile(Storage.getWorkingFile("melribex.mp4")).toString(),
                                            melribex.getDimension().outputWidth,
                                            melribex.getDimension().outputHeight);
                                    // Playback begins as soon as the asset is set, without waiting
                                    // for a button tap.
                                    this.videoAsset.player.playerControl.start();
                                });
                    });
    }

    /**
     * Lets one tap through and drops the taps that follow it within half a second, so a double
     * tap acts once.
     */
    final <T> Observable<T> blockDoubleClick(final Observable<T> clicks) {
        // In RxJava 1, throttleFirst emits on the computation scheduler. That is why each caller
        // adds observeOn(mainThread) before touching the player.
        return clicks.throttleFirst(500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish. Passing 0 gives the screen underneath no enter animation,
        // while this one slides out to the right.
        overridePendingTransition(0, R.anim.fg_slide_out_to_right);
    }

}
