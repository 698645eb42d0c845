/*
 * Turns a prefab link into a creation and opens the creation flow for it. onCreate reads the
 * Intent's data Uri and takes the current creation from the relay once. If that creation has
 * moments and the link is not additive, it asks whether to resume it; otherwise it goes straight
 * to resumeOrStartMelribex. That method runs populateMelribex on an io thread to fill caption,
 * audio, sticker and moments from the query parameters and save the creation as current. Back on
 * the main thread it launches CreationFlowHelper and finishes, or on error shows a dialog that
 * leads to FirstLaunchActivity.
 */
package com.dalviza.melribex.prefab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.dalviza.melribex.FirstLaunchActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMomentsCache;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.api.creation.Sticker;
import com.dalviza.melribex.api.creation.StickerInfo;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.creation.AddMomentsActivity;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.MediaItemTranslator;
import com.dalviza.melribex.creation.camera.StickersCache;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Longs;
import com.dalviza.melribex.util.Strings;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.schedulers.Schedulers;

public class PrefabActivity extends RxBaseActivity {

    /**
     * Defaults to keeping the new screen in the caller's back stack.
     */
    public static void start(Context context, Uri prefabUri) {
        startWithBackstack(context, prefabUri, true);
    }

    /**
     * A null Uri throws before any Intent is started; the boolean travels as an extra and is read
     * back in onCreate.
     */
    public static void startWithBackstack(Context context, Uri prefabUri, boolean inCurrentBackstack) {
        Activities.startActivity(context, new Intent(context, PrefabActivity.class)
                .setData(Objects.requireNonNull(prefabUri, "Uri required"))
                .putExtra(IN_CURRENT_BACKSTACK_KEY, inCurrentBackstack));
    }

    /**
     * True only when the link has additive=true exactly; then prefab content is appended to an
     * existing creation instead of a new one.
     */
    boolean additive = false;

    public static final String IN_CURRENT_BACKSTACK_KEY = ActivityConstants.extraName("IN_CURRENT_BACKSTACK");
    /**
     * Read once when the activity is constructed; decides whether the link's offset parameter
     * reaches the audio.
     */
    private boolean offsetEnabled = ByteDanceABTest.getInstance().isSupportTrackOffset();

    final CreationApi creationApi = CreationApi.getInstance();

    /**
     * Overwritten in onCreate, where a missing extra counts as true; false makes every launched
     * flow go back to main.
     */
    boolean inCurrentBackstack = false;

    @Override
    public final boolean shouldTrack(TrackingGlobals trackingGlobals) { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen shows only a transparent view while work runs behind the loading dialog.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setContentView(view);

        setTitle("");

        // A missing Intent or data Uri fails here with a NullPointerException carrying these
        // messages.
        Intent intent = Objects.requireNonNull(getIntent(), "PrefabActivity requires an Intent");
        final Uri uri = Objects.requireNonNull(intent.getData(), "PrefabActivity requires an Intent with data");
        // For example, ?additive=true gives true, but additive=1 or additive=TRUE gives false.
        this.additive = "true".equals(uri.getQueryParameter("additive"));
        this.inCurrentBackstack = intent.getBooleanExtra(IN_CURRENT_BACKSTACK_KEY, true);

        getLoadingDialog()
                .setMessage2(getString(R.string.fg_string_please_wait));

        // first() takes a single value and completes, and observeOn moves the handler to the main
        // thread so a dialog can be shown; the value may be null, which the check below allows.
        creationApi.currentMelribexRelay.lift(OperatorAsObservable.instance()).observeOn(AndroidSchedulers.mainThread()).first()
            .subscribe((melribex) -> {
                if (melribex != null && melribex.hasMoments() && !additive) {

                    // setCancelable(false) forces a choice. The first listener resumes the
                    // existing creation by id and never touches the prefab. The second runs the
                    // prefab path, which builds a new creation because additive is false here.
                    Dialogs.createConfirmDialog(this,
                            R.string.fg_string_unfinished_melribex_resume_now_or_later,
                            R.string.fg_string_resume,
                            R.string.fg_string_discard_start_new,
                            (dialog, which) -> {
                                String melribexId = melribex.getId();
                                // No lifecycle provider is passed, so this helper is not tied to
                                // this activity, which finishes right after launching.
                                CreationFlowHelper resumeHelper = new CreationFlowHelper((Context) this, (ActivityLifecycleProvider) null);
                                resumeHelper.melribexId = melribexId;
                                resumeHelper.backToMain = !inCurrentBackstack;
                                resumeHelper.withDefaultBackStack().launch();
                                this.finish();
                            }, (dialog, which) -> {
                                resumeOrStartMelribex(melribex, uri);
                                this.finish();
                            })
                            .setCancelable(false);

                } else {
                    resumeOrStartMelribex(melribex, uri);
                }
            });
    }


    /**
     * In both branches the work is bound to this activity until DESTROY, moved to an io thread for
     * populateMelribex, and delivered back on the main thread.
     */
    private void resumeOrStartMelribex(CreationMelribex melribex, final Uri uri) {
        final Observable<CreationMelribex> prefab;

        // Additive with an existing creation: the prefab's moments are appended to it, and the
        // caching step of the other branch is skipped.
        if (melribex != null && additive) {
            prefab = Observable.just(uri)
                .compose(this.<Uri>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())
                .flatMap(prefabUri -> { return Observable.fromCallable(() -> populateMelribex(melribex, prefabUri)); })
                .observeOn(AndroidSchedulers.mainThread());
        } else {
            // Pending moment caching is cancelled before a fresh creation replaces the current
            // one; the result is then cached and saved through CreationFlipagrams.
            CreationMomentsCache.getInstance().cancelPending();
            prefab = Observable.just(uri)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())
                .flatMap(prefabUri -> { return Observable.fromCallable(() -> populateMelribex(creationApi.createMelribex(), prefabUri)); })
                .map(result -> CreationFlipagrams.cacheMomentsAndSave(this, creationApi, result))
                .observeOn(AndroidSchedulers.mainThread());
        }

        prefab.subscribe(result -> {
            hideLoadingDialog();
            CreationFlowHelper flowHelper = new CreationFlowHelper(this);
            flowHelper.melribexId = result.getId();
            flowHelper = flowHelper.setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.Prefab)
                    .putProperty("Prefab", (Object) uri.getLastPathSegment()));
            // Without moments the user is sent to pick some first
            if (result.getMomentCount() == 0) {
                // With zero moments, for example a link with only audio, AddMomentsActivity
                // becomes the back stack so the user can pick some.
                flowHelper = flowHelper.setBackStack(AddMomentsActivity.class);
                flowHelper.backToMain = !inCurrentBackstack;
            } else {
                flowHelper.backToMain = !inCurrentBackstack;
                flowHelper = flowHelper.withDefaultBackStack();
            }
            // Both cases launch with CLEAR_TOP and NEW_TASK, so earlier screens above the target
            // are cleared.
            flowHelper.launchFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
            flowHelper.launch();
            finish();
        }, throwable -> {
            // Any failure in the chain, including a bad number in the link, ends here; pending
            // caching is cancelled and the dialog is skipped if the activity can no longer show
            // one.
            CreationMomentsCache.getInstance().cancelPending();
            hideLoadingDialog();
            if (!Dialogs.isActivityUsable(this)) return;

            new AlertDialog.Builder(this)
                    .setMessage(R.string.fg_string_an_unexpected_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.fg_string_ok, (dialog, which) -> {
                        // Confirming returns the user to FirstLaunchActivity and closes this
                        // screen with RESULT_CANCELED.
                        Activities.startActivity(this, new Intent(this, FirstLaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                        setResult(RESULT_CANCELED);
                        finish();
                    })
                    .show();

        });
    }

    /**
     * Runs on the io thread and mutates the creation it is given, either the existing one or a new
     * one. Each section applies only when its query parameter is present, and the creation is
     * saved as current before it is returned.
     */
    final CreationMelribex populateMelribex(CreationMelribex melribex, final Uri uri) throws IOException {

        // The last path segment names the prefab; for example, .../prefab/summer sets the name
        // "summer".
        if (!Strings.isEmpty(uri.getLastPathSegment())) {
            melribex.setPrefabName(uri.getLastPathSegment());
        }
        if (uri.getQueryParameter("caption") != null) {
            melribex.setCaption(new RichText());
            melribex.getCaption().setText(uri.getQueryParameter("caption"));
        }

        // Duration in milliseconds for each image moment: frameDuration=500 gives 500 ms, and
        // absent gives 1000. A non-numeric value throws NumberFormatException, which goes to the
        // error handler.
        final long frameDurationMs = uri.getQueryParameter("frameDuration") != null ? Long.parseLong(uri.getQueryParameter("frameDuration")) : TimeUnit.SECONDS.toMillis(1) ;

        {
            String audioUrl = uri.getQueryParameter("audioUrl");
            if (!Strings.isEmpty(audioUrl)) {
                String audioTitle = uri.getQueryParameter("audioTitle");
                String audioArtist = uri.getQueryParameter("audioArtist");
                String audioAlbum = uri.getQueryParameter("audioAlbum");
                String audioId = uri.getQueryParameter("audioId");

                AudioInfo audioInfo = new AudioInfo();

                audioInfo.originalUri = Uri.parse(audioUrl);
                audioInfo.title = audioTitle;
                audioInfo.artistName = audioArtist;
                audioInfo.albumName = audioAlbum;
                audioInfo.trackId = audioId;
                // With offsets disabled, playback starts at 0 whatever the link says.
                if (this.offsetEnabled) {
                    audioInfo.offset = Longs.parse(uri.getQueryParameter("offset"));
                } else {
                    audioInfo.offset = 0;
                }

                // Audio is attached only when preparation yields a result; a null result leaves
                // the creation without audio.
                AudioInfo preparedAudioInfo = PrepareAudioTask.prepare(audioInfo, audioInfo.originalUri);
                if (preparedAudioInfo != null) melribex.setAudioInfo(preparedAudioInfo);
            }
        }

        {
            String stickerName = uri.getQueryParameter("stickerName");
            String stickerUrl = uri.getQueryParameter("stickerUrl");
            // The sticker name is attached even without a URL; the path is filled only when a
            // download reports completion.
            if (!Strings.isEmpty(stickerName)) {
                StickerInfo stickerInfo = new StickerInfo();
                stickerInfo.setName(stickerName);
                melribex.setStickerInfo(stickerInfo);

                if (!Strings.isEmpty(stickerUrl)) {
                    Sticker sticker = new Sticker();
                    sticker.setName(stickerName);
                    sticker.setAssetUrl(stickerUrl);
                    // stickerInfo is already set on the creation, so the path written here lands
                    // on that same object.
                    StickersCache.getInstance().observeSticker(sticker).subscribe(progress -> {
                        if (progress.isDownloaded()) {
                            stickerInfo.setPath(progress.file.getAbsolutePath());
                        }
                    });
                }
            }
        }

        // Query parameters frameN and videoN become moments, ordered by N
        Stream.of(uri.getQueryParameterNames())
                .filter(name -> name.trim().matches("frame[0-9]+"))
                .sorted((p1, p2) -> Integer.valueOf(Integer.parseInt(p1.trim().substring("frame".length()))).compareTo(Integer.valueOf(Integer.parseInt(p2.trim().substring("frame".length())))))
                .forEach(name -> { if (uri.getQueryParameter(name) != null) {
                    // Each present frame value becomes one image moment lasting frameDurationMs.
                    Uri imageUri = Uri.parse(uri.getQueryParameter(name));
                    MediaItem item = new MediaItem();
                    item.setSourceUri(imageUri);
                    item.setProviderSourceName("PREFAB");
                    MediaItemTranslator.applyMediaType(item, false);
                    CreationMoment moment = new CreationMoment(item);
                    moment.setDurationMillis(frameDurationMs);
                    melribex.addMoment(moment);
                } });
        // Video moments are appended after all frame moments, so frame1, video1, frame2 end up as
        // frame1, frame2, video1.
        Stream.of(uri.getQueryParameterNames())
                .filter(name -> name.trim().matches("video[0-9]+"))
                .sorted((p1, p2) -> Integer.valueOf(Integer.parseInt(p1.trim().substring("video".length()))).compareTo(Integer.valueOf(Integer.parseInt(p2.trim().substring("video".length())))))
                .forEach(name -> { if (uri.getQueryParameter(name) != null) {
                    Uri videoUri = Uri.parse(uri.getQueryParameter(name));
                    try {
                        // An IOException skips only this video; the other moments are still added.
                        MediaItem item = MediaItemTranslator.fromUri(videoUri, "video/mp4");
                        item.setProviderSourceName("PREFAB");
                        MediaItemTranslator.applyMediaType(item, true);
                        // Videos get default clips and no explicit duration, unlike image moments.
                        item.createDefaultVideoClips();
                        melribex.addMoment(new CreationMoment(item));
                    }
                    catch (IOException ignore) {}
                } });


        // Saving as current here happens in both paths; in the new-creation path
        // cacheMomentsAndSave then runs on the returned object.
        creationApi.saveAsCurrent(melribex);
        return melribex;
    }
}
