/*
 * Runs the last step of making a melribex for a logged-in user: it renders the video when no
 * rendered file exists, then lets the user pick a cover frame, write a caption with mention and
 * hashtag suggestions, choose an audience and publish. onMelribexLoaded and onResume push the
 * creation into currentMelribexRelay, and that starts a RenderJob. The render tracker reports the
 * job's completion through renderCallback, which reads the duration and loads frames with Glide.
 * Publishing either hands the upload to UploadCreationMelribexManager or, for chat room shares,
 * follows UploadService through the upload tracker until uploadCallback discards the local copy.
 * onPause cancels an active render and saves the draft.
 */
package com.dalviza.melribex.activity.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.FinishMelribexAfterFinalizationActivity;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.creation.finalize.FinalizationService;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.creation.finalize.RenderJob;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.creation.view.AutoCompleteOverlayView;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.dm.create.SelectionState;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideOptions;
import com.dalviza.melribex.glide.GlideRequest;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.events.creation.ActivityPausedWhileRenderingEvent;
import com.dalviza.melribex.metrics.events.creation.EnterCaptionCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexCreatedEvent;
import com.dalviza.melribex.metrics.events.creation.RenderBlockedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Args;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.MelribexMath;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.TextViews;
import com.dalviza.melribex.view.RichEditText;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.internal.operators.OperatorPublish;
import rx.schedulers.Schedulers;

/**
 * Creation screen that onCreate refuses for a logged-out user. Its state is spread over fields
 * that several independent Rx streams read and write, so the order in which the relays, trackers
 * and lifecycle callbacks fire decides what runs.
 */
public class FinishMelribexCoverImageActivity extends AbstractCreationActivity {

    /**
     * The flag alone does not make a chat room share: isChatRoomShare also needs the loaded
     * melribex to carry a chat room id. It also forces HIDDEN privacy in onResume.
     */
    public static void start(Context context, boolean fromChatRoom) {
        Intent intent = new Intent(context, FinishMelribexCoverImageActivity.class);
        intent.putExtra(ActivityConstants.EXTRA_FROM_CHATROOM, fromChatRoom);
        Activities.startActivityWithTransition(context, intent, R.anim.fg_slide_in_from_right, 0);
    }

    @Bind(R.id.chevron)
    ImageView chevronIcon;

    @Bind(R.id.cover_image_container)
    View coverImageContainer;

    @Bind(R.id.title)
    TextView titleView;

    @Bind(R.id.audience)
    TextView audienceLabel;

    @Bind(R.id.done_button)
    TextView doneButton;

    @Bind(R.id.video_frame1)
    ImageView videoFrame1;

    @Bind(R.id.video_frame2)
    ImageView videoFrame2;

    @Bind(R.id.video_frame3)
    ImageView videoFrame3;

    @Bind(R.id.video_frame4)
    ImageView videoFrame4;

    @Bind(R.id.video_frame5)
    ImageView videoFrame5;

    /**
     * Filled in onCreate with the five frame views, in order. The render callback picks a view
     * with i / 2 for i from 0 to 9, so the list must hold exactly five views.
     */
    List<ImageView> videoFrameViews = new ArrayList<>();

    @Bind(R.id.video_thumbs)
    View videoThumbs;

    @Bind(R.id.video_thumbs_container)
    View videoThumbsContainer;

    @Bind(R.id.render_progress)
    ProgressBar renderProgress;

    @Bind(R.id.progress_container)
    View progressContainer;

    @Bind(R.id.image)
    ImageView coverImageView;

    @Bind(R.id.selected_frame_container)
    View selectedFrameContainer;

    @Bind(R.id.selected_frame)
    ImageView selectedFrame;

    @Bind(R.id.caption_edit_text)
    RichEditText captionEditText;

    @Bind(R.id.cta_view)
    TextView ctaView;

    @Bind(R.id.content)
    ViewGroup contentView;

    @Bind(R.id.auto_complete_overlay)
    AutoCompleteOverlayView autoCompleteOverlay;

    @Bind(R.id.audience_container)
    View audienceContainer;

    @Bind(R.id.audience_options_container)
    View audienceOptionsContainer;

    @Bind(R.id.audience_followers_container)
    View audienceFollowersContainer;

    @Bind(R.id.audience_hidden_container)
    View audienceHiddenContainer;

    @Bind(R.id.audience_followers_indicator)
    View audienceFollowersIndicator;

    @Bind(R.id.audience_hidden_indicator)
    View audienceHiddenIndicator;

    /**
     * Frame bitmaps keyed by frame time in microseconds. The map is sorted so that floorKey and
     * ceilingKey can find the nearest loaded frame for a touch. It fills asynchronously as Glide
     * delivers frames, so it may hold fewer than ten entries, or none, while the user is touching
     * the strip.
     */
    NavigableMap<Long, Bitmap> frameBitmaps = new TreeMap<>();
    /**
     * Stays 0 until the render callback reads the duration of the rendered file. The done button's
     * filter drops clicks until then, so nothing can be published before a video exists.
     */
    long videoDurationMicros = 0L;
    /**
     * Both animators are built once, in the pre-draw subscription, after the options pane first
     * reports a non-zero height.
     */
    ObjectAnimator showAnimator;
    ObjectAnimator hideAnimator;
    /**
     * Passed to every Glide frame request, so frames decoded from the same file path by an earlier
     * activity instance are not served from the cache.
     */
    ObjectKey glideSignature;
    /**
     * Mirrors the latest value of privacyRelay. onPause and publishMelribex map it to a
     * MelribexStatus: FOLLOWERS becomes PUBLIC and anything else becomes HIDDEN.
     */
    MelribexPrivacy privacy = MelribexPrivacy.FOLLOWERS;

    /**
     * The render tracker follows step 1 of this melribex and the upload tracker follows step 3
     * progress and the finished and error events. Each field is null while its tracker is not
     * registered, and the start and stop methods keep at most one registration of each.
     */
    private FinalizationTracker renderTracker;
    private FinalizationTracker uploadTracker;
    ProgressDialog progressDialog;
    // Whether the progress dialog may be shown; kept across activity recreation.
    boolean progressCanShow = false;

    AtomicBoolean renderingActive = new AtomicBoolean(false);
    /**
     * Non-null while a render job is running. The render trigger only starts a job while this is
     * null; the render tracker, onPause and onDestroy clear it.
     */
    RenderJob renderJob;

    /**
     * Set only when a chat room upload starts. onResume reads it to decide whether a stored upload
     * result needs handling, and the upload tracker's finished and error paths clear it.
     */
    AtomicBoolean uploadInProgress = new AtomicBoolean(false);

    /**
     * Title of the upload dialog, kept so that onResume can show the dialog again with the same
     * text.
     */
    String pendingProgressTitle;
    /**
     * Path of the rendered video, assigned in the render callback. While it is null or the file is
     * missing, the render trigger is willing to start a render.
     */
    File videoFile;

    /**
     * Receives the creation from the first onMelribexLoaded call and from onResume whenever no
     * render is active. It drives both the render trigger and the cover sizing.
     */
    private final BehaviorRelay<CreationMelribex> currentMelribexRelay = BehaviorRelay.create();
    /**
     * Replaced on every load and after each updateMelribex call, so it always refers to the latest
     * stored copy that this screen has seen.
     */
    CreationMelribex creationMelribex;

    /**
     * Screen x of the thumbnail strip, emitted once the strip is measured. The translation stream
     * combines it only so that nothing moves before the first measurement; the value itself is not
     * used in the calculation.
     */
    final BehaviorRelay<Integer> thumbXRelay = BehaviorRelay.create();
    private final BehaviorRelay<MelribexPrivacy> privacyRelay = BehaviorRelay.create();

    MelribexApi melribexApi;
    Melribex finishedMelribex;
    UserApi userApi;
    /**
     * Cover frame time in milliseconds, set when the finger lifts off the strip. It stays 0 when
     * the first frame is kept, and publishMelribex treats only a value above 0 as a custom cover.
     */
    long coverOffset;

    /**
     * Turned off around setText calls made by this screen, so that inserting a suggestion does not
     * start another search.
     */
    boolean captionWatcherEnabled = true;
    /**
     * Becomes true when the show animation starts and false only when the hide animation ends. A
     * tap while the pane is hiding therefore still counts as expanded and restarts the hide.
     */
    AtomicBoolean optionsExpanded = new AtomicBoolean(false);

    /**
     * renderCallback is assigned just before a render job starts. uploadCallback is assigned only
     * on the chat room publish path, and the upload tracker calls it on a finished event.
     */
    Action1<Boolean> renderCallback;
    Action1<Melribex> uploadCallback;

    /**
     * Emits each new render job, and null when onPause cancels one. Through combineLatest this
     * makes the render trigger check its conditions again; startWith supplies a first value, so
     * the trigger can fire before any job exists.
     */
    BehaviorRelay<RenderJob> renderJobRelay = BehaviorRelay.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frames and the duration are read from a file on storage, so read permission is
        // requested first; 99 is the request code passed to the helper.
        permissionHelper.checkOrRequest(99, "android.permission.READ_EXTERNAL_STORAGE");
        // Restored before anything else, so progressCanShow already holds its saved value when
        // onResume later decides whether to show the upload dialog.
        restoreProgressState(savedInstanceState);

        if (!AuthApi.isLoggedIn()) {
            throw new IllegalArgumentException(
                    "FinalizeMelribexActivity can only be used for authenticated users");
        }

        // ButterKnife binds the fields only after the layout is set; every view access below
        // depends on this order.
        setContentView(R.layout.activity_finish_melribex_cover_image);
        ButterKnife.bind(this);

        melribexApi = new MelribexApi(this);
        userApi = new UserApi();
        captionEditText.setPatternTextStyle(Typeface.BOLD);
        captionEditText.setPatternTextColor(getResources().getColor(R.color.fg_color_white));

        configureActionBar(false, true);
        setTitle("");
        TextViewCompat.getMaxLines(titleView);

        TextViewCompat.getMaxLines(audienceLabel);
        TextViewCompat.getMaxLines(doneButton);

        // The signature is derived from the creation time of this activity instance. The rendered
        // video lives at a path derived from the melribex id and can be re-rendered, so frames
        // cached by Glide under that same path in an earlier instance are not reused.
        glideSignature = new ObjectKey(String.valueOf(System.currentTimeMillis()));

        // Done button: at most one click a second, and only once the video duration is known.
        RxView.clicks(doneButton)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .filter(ignored -> videoDurationMicros > 0L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    // The login check is repeated at click time. When logged out, a login dialog
                    // is shown, and each emission of its authRelay calls publishMelribex until the
                    // fragment is destroyed.
                    if (AuthApi.isLoggedIn()) {
                        publishMelribex();
                    } else {
                        new RegistrationPromptSeenEvent().setRegistrationPrompt("Creation Stop").send();
                        LoginDialogFragment fragment = LoginDialogFragment.newInstance(LoginLocationType.PREVIEW_TO_CAPTION);
                        fragment.show(getSupportFragmentManager(), "FG/FinishMelribexCoverImageActivity");
                        fragment.authRelay
                                .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(loggedIn -> publishMelribex());
                    }
                });

        // Move the caret to the end of the caption when it gains focus.
        RxView.focusChanges(captionEditText).compose(RxLifecycle.bindActivity(lifecycleSubject)).subscribe(hasFocus -> {
            if (hasFocus) {
                captionEditText.setSelection(captionEditText.getText().length());
            }
        });

        // Clicking the cover image starts caption editing.
        RxView.clicks(coverImageView).compose(RxLifecycle.bindActivity(lifecycleSubject)).subscribe(ignored -> {
            // Tapping the cover hides the call-to-action, focuses the caption with the caret at
            // the end and asks the input method to show the keyboard.
            setCtaVisible(false);
            captionEditText.requestFocus();
            captionEditText.setSelection(captionEditText.getText().length());
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        });

        // Seeds the relay so the distinct subscriber below sets the indicators, the done label and
        // the title at once. onMelribexLoaded and onResume may later replace the value.
        privacyRelay.call(MelribexPrivacy.FOLLOWERS);

        // Update indicators and labels when the selected privacy changes.
        privacyRelay
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(OnlyNextObserver.create(selectedPrivacy -> {
                    this.privacy = selectedPrivacy;
                    ViewUtil.setVisible(audienceFollowersIndicator, selectedPrivacy == MelribexPrivacy.FOLLOWERS);
                    ViewUtil.setVisible(audienceHiddenIndicator, selectedPrivacy == MelribexPrivacy.HIDDEN);
                    doneButton.setText(selectedPrivacy.doneButtonLabelResId);
                    titleView.setText(selectedPrivacy.titleResId);
                }));

        // The distinct filter here starts fresh for this merged click stream, so the first tap
        // always passes and collapses the pane, even when it picks the option that is already
        // selected. The relay's own distinct subscriber then ignores the repeated value.
        Observable.merge(
                RxView.clicks(audienceFollowersContainer).map(ignored -> MelribexPrivacy.FOLLOWERS),
                RxView.clicks(audienceHiddenContainer).map(ignored -> MelribexPrivacy.HIDDEN))
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .lift(OperatorDistinctUntilChanged.instance())
                .doOnNext(ignored -> {
                    showAnimator.cancel();
                    hideAnimator.start();
                })
                .subscribe(privacyRelay);

        // Touches on the thumbnail strip.
        final Observable<MotionEvent> thumbTouches = OperatorPublish.create(RxView.touches(videoThumbs)
                .filter(event -> event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_MOVE)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())).refCount();

        // Touch position as a fraction of the strip width.
        final Observable<Float> thumbPositions = OperatorPublish.create(thumbTouches
                .map(event -> event.getX() / videoThumbs.getWidth())).refCount();

        // Publishing with refCount lets each subscriber share one touch subscription on the strip.
        // The selected-frame box is centred under the finger and clamped to the strip: with a 500
        // px strip and a 100 px box, a touch at 0.1 gives 50 − 50 = 0, and a touch at 0.95 gives
        // 475 − 50 = 425, which is clamped to 400.
        Observable
                .combineLatest(thumbPositions, thumbXRelay, (position, thumbX) -> MelribexMath.clamp(
                        videoThumbs.getWidth() * position - selectedFrameContainer.getWidth() / 2, 0.0F,
                        videoThumbs.getWidth() - selectedFrameContainer.getWidth()))
                .subscribe(OnlyNextObserver.create(translationX -> selectedFrameContainer.setTranslationX(translationX)));

        // Show the loaded frame nearest to the touched time.
        thumbPositions
                .filter(position -> !frameBitmaps.isEmpty())
                .map(position -> {
                    // Maps the touch to a time, then picks the closest loaded key; a tie goes to
                    // the earlier frame. With a 10 s video and frames every second, position 0.44
                    // gives 4,400,000 µs, which lies between 4,000,000 and 5,000,000. The
                    // distances are 400,000 and 600,000, so 4,000,000 wins. Position 0.97 lies
                    // past the last key and uses floorKey.
                    long time = (long) (position * videoDurationMicros);
                    long firstTime = frameBitmaps.firstKey();
                    long lastTime = frameBitmaps.lastKey();
                    long nearestTime;
                    if (time < firstTime) {
                        nearestTime = frameBitmaps.ceilingKey(time);
                    } else if (time > lastTime) {
                        nearestTime = frameBitmaps.floorKey(time);
                    } else {
                        long floorTime = frameBitmaps.floorKey(time);
                        nearestTime = frameBitmaps.ceilingKey(time);
                        long floorDistance = Math.abs(time - floorTime);
                        if (Math.abs(time - nearestTime) >= floorDistance) {
                            nearestTime = floorTime;
                        }
                    }
                    return nearestTime;
                })
                .lift(OperatorDistinctUntilChanged.instance())
                .subscribe(OnlyNextObserver.create(time -> {
                    // The key comes from the map itself, so get returns a loaded bitmap. The
                    // distinct filter above skips reloading when the nearest frame has not
                    // changed.
                    Bitmap bitmap = frameBitmaps.get(time);
                    selectedFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    selectedFrame.setImageBitmap(bitmap);
                }));

        // When the finger is lifted, load the exact frame as the cover.
        thumbTouches
                .filter(event -> event.getAction() == MotionEvent.ACTION_UP)
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .map(event -> event.getX() / videoThumbs.getWidth())
                .subscribe(OnlyNextObserver.create(position -> {
                    // Clamped to one microsecond before the end, so lifting the finger at the
                    // right edge still asks for a frame inside the video. With a 10,000,000 µs
                    // video and position 1.0, the time is 9,999,999 µs and coverOffset is 9999 ms.
                    long frameTime = MelribexMath.min((long) (position * videoDurationMicros), videoDurationMicros - 1L);
                    coverOffset = TimeUnit.MICROSECONDS.toMillis(frameTime);
                    setCtaVisible(false);
                    // The exact frame is decoded fresh for the cover, rather than reusing the
                    // nearest thumbnail; the thumbnails only preview times near it.
                    GlideApp.with(this).asBitmap().load(Uri.fromFile(videoFile)).noAnimation().withFrameTime(frameTime).withSignature(glideSignature)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    coverImageView.setImageBitmap(resource);
                                }
                            });
                }));

        // Size the thumbnail strip to square frames once it has been measured.
        ViewUtil.onPreDraw(videoThumbs, () -> {
            // The strip holds five frame views side by side, so one fifth of its width makes each
            // frame square. A 1000 px strip becomes 200 px high, and the selected-frame box
            // becomes 200 × 200.
            float frameSize = videoThumbs.getWidth() / 5.0F;
            videoThumbs.getLayoutParams().height = (int) frameSize;
            videoThumbs.requestLayout();
            selectedFrameContainer.getLayoutParams().height = (int) frameSize;
            selectedFrameContainer.getLayoutParams().width = (int) frameSize;
            selectedFrameContainer.requestLayout();
            // The strip's screen x is emitted after measuring; this emission is what lets the
            // translation stream start.
            int[] location = new int[2];
            videoThumbs.getLocationOnScreen(location);
            int thumbX = location[0];
            thumbXRelay.call(thumbX);
            return true;
        });

        // Build the expand and collapse animators once the options pane has a height.
        RxView.preDraws(audienceOptionsContainer, () -> true)
                .map(ignored -> audienceOptionsContainer.getHeight())
                .lift(OperatorDistinctUntilChanged.instance())
                .filter(height -> height > 0)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .first()
                .subscribe(ignored -> {
                    // The pane starts collapsed, and the pivot at its top makes it unfold downward
                    // from the audience row.
                    audienceOptionsContainer.setScaleY(0.0F);
                    audienceOptionsContainer.setPivotY(0.0F);
                    // The pane is measured in the same pre-draw that builds the animators; first()
                    // makes the animators get built only once, however often the layout redraws.
                    int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                    showAnimator = ObjectAnimator.ofFloat(audienceOptionsContainer, View.SCALE_Y, 0.0F, 1.0F)
                            .setDuration(animationDuration);
                    showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    showAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            optionsExpanded.set(true);
                        }
                    });
                    hideAnimator = ObjectAnimator.ofFloat(audienceOptionsContainer, View.SCALE_Y, 1.0F, 0.0F)
                            .setDuration(animationDuration);
                    hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            optionsExpanded.set(false);
                        }
                    });
                });

        // Toggle the audience options; not available when sharing to a chat room.
        RxView.clicks(audienceContainer).throttleFirst(100L, TimeUnit.MILLISECONDS).filter(ignored -> !isChatRoomShare())
                .compose(RxLifecycle.bindActivity(lifecycleSubject)).subscribe(ignored -> {
                    // The pane is toggled on expanded state: when expanded, any running show is
                    // cancelled and the hide starts; otherwise the reverse. The throttle drops
                    // double taps within 100 ms, and the filter above keeps the pane closed for
                    // chat room shares.
                    setCtaVisible(false);
                    if (optionsExpanded.get()) {
                        showAnimator.cancel();
                        hideAnimator.start();
                    } else {
                        hideAnimator.cancel();
                        showAnimator.start();
                    }
                });

        // The order must match the layout from left to right, because the render callback maps
        // frame index i to view i / 2.
        videoFrameViews.addAll(Arrays.asList(
                videoFrame1,
                videoFrame2,
                videoFrame3,
                videoFrame4,
                videoFrame5
        ));

        // Start rendering when there is no rendered video file and no render job yet.
        Observable
                .combineLatest(currentMelribexRelay.throttleFirst(1L, TimeUnit.SECONDS), renderJobRelay.startWith(renderJob), (melribex, job) -> melribex)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .filter(melribex -> melribex != null)
                .filter(melribex -> !paused)
                .filter(melribex -> videoFile == null || !videoFile.exists())
                .filter(melribex -> renderJob == null)
                .map(melribex -> CreationFlipagrams.getMelribexFilePath(melribex.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoPath -> {
                    // Runs from the render tracker once step 1 finishes. It shows the cover and
                    // the strip in place of the progress, records the file and its duration, then
                    // asks Glide for ten frames plus the first frame for the cover and the
                    // selected box.
                    final Action1<Boolean> onRendered = rendered -> {
                        doneButton.setEnabled(rendered);
                        progressContainer.setVisibility(View.GONE);
                        coverImageContainer.setVisibility(View.VISIBLE);
                        videoThumbsContainer.setVisibility(View.VISIBLE);
                        videoFile = new File(videoPath);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, Uri.fromFile(videoFile));
                        long durationMillis = Long.parseLong(
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        try {
                            retriever.release();
                        } catch (IOException ignored) {
                        }
                        // Once this is non-zero, done-button clicks pass their filter and touches
                        // on the strip map to real times.
                        videoDurationMicros = TimeUnit.MILLISECONDS.toMicros(durationMillis);
                        // Ten evenly spaced frames; every other one also fills a thumbnail view.
                        for (int i = 0; i < 10; i++) {
                            // Frames sit at tenths of the duration. For 8000 ms, i = 3 gives 2400
                            // ms, that is 2,400,000 µs. Only even i fill a view, so the five views
                            // show 0 %, 20 %, 40 %, 60 % and 80 %, while all ten frames go into
                            // frameBitmaps for touch lookup.
                            final long frameTime = TimeUnit.MILLISECONDS.toMicros((long) (i / 10.0F * durationMillis));
                            final boolean showInView = i % 2 == 0;
                            final ImageView frameView = videoFrameViews.get(i / 2);
                            GlideApp.with(this).asBitmap().load(Uri.fromFile(videoFile)).noAnimation().withFrameTime(frameTime).withSignature(glideSignature)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource,
                                                                    Transition<? super Bitmap> transition) {
                                            frameBitmaps.put(frameTime, resource);
                                            if (showInView) {
                                                frameView.setImageBitmap(resource);
                                            }
                                        }
                                    });
                        }
                        // The cover and the selected box start at frame 0, which matches the
                        // default coverOffset of 0 until the user lifts a finger on the strip.
                        GlideRequest<Bitmap> request = GlideApp.with(this).asBitmap().load(Uri.fromFile(videoFile));
                        request.noAnimation();
                        request.withFrameTime(0L).withSignature(glideSignature).into(coverImageView);
                        GlideApp.with(this).asBitmap().load(Uri.fromFile(videoFile)).noAnimation().withFrameTime(0L).withSignature(glideSignature).into(selectedFrame);
                    };
                    // Reaching here means a melribex is loaded, the screen is not paused, no
                    // usable file exists and no job is running; throttleFirst lets at most one
                    // melribex push per second get this far. The tracker is registered before the
                    // job starts, so it can observe the job's progress and step-finished events.
                    startRenderTracker();
                    renderCallback = onRendered;
                    // The stored creation loses its previous video render reference before a new
                    // job renders to the same path, and the returned copy replaces
                    // creationMelribex.
                    creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                        melribex.setVideoRender(null);
                        return melribex;
                    });
                    // Progress may show from now on; the flag is saved with the instance state and
                    // restored on recreation.
                    progressCanShow = true;
                    renderJob = new RenderJob(false, null, videoPath, creationMelribex.getId(), 3);
                    renderJob.start();
                    // renderingActive is true from here until the tracker sees the completion
                    // event or onPause cancels the job. onResume re-pushes the melribex only
                    // while it is false.
                    renderingActive.compareAndSet(false, true);
                    // The relay emission makes the trigger check again, but the renderJob-is-null
                    // filter stops a second job from starting.
                    renderJobRelay.call(renderJob);
                });

        // Fit the cover image into the content area with the melribex's aspect ratio.
        Observable
                .combineLatest(
                        RxView.preDraws(contentView, () -> true),
                        currentMelribexRelay.filter(melribex -> melribex != null),
                        (event, melribex) -> melribex)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create(melribex -> {
                    // Fits the cover inside the content area at the melribex's aspect ratio. For
                    // 1080 × 1920 content (0.5625) and a square melribex (1.0), the content is
                    // narrower, so the cover becomes 1080 × 1080. For a ratio of 0.5 the content
                    // is wider, giving 960 × 1920.
                    float contentAspectRatio = (float) contentView.getWidth() / contentView.getHeight();
                    float aspectRatio = melribex.getDimension().aspectRatio;
                    if (contentAspectRatio >= aspectRatio) {
                        coverImageView.getLayoutParams().height = contentView.getHeight();
                        coverImageView.getLayoutParams().width = (int) (aspectRatio * contentView.getHeight());
                    } else {
                        coverImageView.getLayoutParams().width = contentView.getWidth();
                        coverImageView.getLayoutParams().height = (int) (contentView.getWidth() / aspectRatio);
                    }
                    coverImageView.requestLayout();
                }));

        // The call-to-action shows until the first interaction with the cover, the strip, the
        // audience row or a suggestion; each of those hides it.
        setCtaVisible(true);
        // A picked user replaces the word at the cursor with the mention and a trailing space.
        autoCompleteOverlay.userSelections.lift(OperatorAsObservable.instance()).compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe((User user) -> {
                    autoCompleteOverlay.hide();
                    insertCaptionText("@" + user.getUsername() + " ");
                });
        // A picked tag replaces the word at the cursor; the trailing space ends the word, so the
        // query filter stops treating it as an open query.
        autoCompleteOverlay.tagQueries.lift(OperatorAsObservable.instance()).compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(tag -> {
                    autoCompleteOverlay.hide();
                    insertCaptionText(tag + " ");
                });

        // Hide the suggestions when the word at the cursor is no mention or hashtag.
        RxTextView
                .afterTextChangeEvents(captionEditText)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .map(ignored -> TextViews.getSelectedText(captionEditText))
                .filter(word -> Strings.lengthOrZero(word) == 0 || !word.startsWith("@") && !word.startsWith("#"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> autoCompleteOverlay.hide());

        // Mentions and hashtags being typed, debounced.
        final Observable<String> captionQueries = OperatorPublish.create(RxTextView
                .afterTextChangeEvents(captionEditText)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .filter(ignored -> captionWatcherEnabled)
                .map(ignored -> TextViews.getSelectedText(captionEditText))
                .filter(word -> Strings.lengthOrZero(word) > 1)
                .filter(word -> word.startsWith("@") || word.startsWith("#"))
                .filter(word -> !word.endsWith(" "))
                .asObservable()
                .debounce(300L, TimeUnit.MILLISECONDS)
                .lift(OperatorDistinctUntilChanged.instance())).refCount();

        // captionQueries is shared by this branch and the mention branch. It only passes words of
        // two or more characters that start with @ or #, after 300 ms without typing, and drops
        // repeats. Here "#sun" becomes the query "sun", and each result's first value is prefixed
        // again, so "sunset" is shown as "#sunset".
        captionQueries
                .filter(word -> word.startsWith("#"))
                .map(word -> word.substring(1))
                .observeOn(Schedulers.io())
                .flatMap(tag -> melribexApi.searchHashTags(tag).compose(errorLoggingTransformer()).map(results -> {
                    List<String> hashTags = new ArrayList<>();
                    Iterator iterator = results.iterator();
                    while (iterator.hasNext()) {
                        hashTags.add("#" + (String) ((Pair) iterator.next()).first);
                    }
                    return hashTags;
                }))
                .filter(tags -> tags != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tags -> {
                    // Placed before filling, so the overlay measures against the caption field's
                    // current position, which moves with the keyboard.
                    positionMentionOverlay();
                    autoCompleteOverlay.setTags(tags);
                });

        // The text after "@" is searched on the io scheduler; null results are dropped, and the
        // overlay is updated on the main thread.
        captionQueries
                .filter(word -> word.startsWith("@"))
                .observeOn(Schedulers.io())
                .flatMap(word -> userApi.searchUsers(word.substring(1), true, true, true, 50).compose(errorLoggingTransformer()))
                .filter(users -> users != null)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(errorLoggingTransformer())
                .subscribe(users -> {
                    positionMentionOverlay();
                    autoCompleteOverlay.setUsers(users);
                });
    }

    /**
     * Sizes the suggestion overlay to the caption's width and to the space from the top of the
     * content down to the caption.
     */
    final void positionMentionOverlay() {
        final int[] position = new int[2];
        contentView.getLocationOnScreen(position);
        final int contentTop = position[1];
        // The same array is reused, so after this call position[0] holds the caption's x, which is
        // read below.
        captionEditText.getLocationOnScreen(position);
        final int captionTop = position[1];
        // For example, with the content at screen y 80 and the caption at 680, the overlay gets
        // 600 px.
        final int captionYRelativeToContent = captionTop - contentTop;
        final int captionX = position[0];
        final int captionEditTextWidth = captionEditText.getWidth();
        autoCompleteOverlay.setDimensions(
                captionEditTextWidth,
                captionYRelativeToContent);
        autoCompleteOverlay.setTranslationX(captionX);
    }

    /**
     * Only progressCanShow is saved; restoreProgressState reads it back in onCreate and again in
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("progressCanShow", progressCanShow);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreProgressState(savedInstanceState);
    }

    // Recovers the progressCanShow flag from the possibly null saved state.
    private void restoreProgressState(Bundle savedInstanceState) {
        // A missing key, or a null bundle, yields false, so a fresh start never shows the dialog
        // by itself.
        this.progressCanShow = Bundles.getActivityExtras(this, Optional.ofNullable(savedInstanceState).map(Bundle::new).orElse(null))
                .getBoolean("progressCanShow", false);
    }

    /**
     * Replaces the word at the cursor with the given text; the helper returns the new caption and
     * the caret position.
     */
    final void insertCaptionText(String selection) {
        final String text = captionEditText.getText().toString();
        final Pair<String, Integer> pair = Strings.replaceWordAt(captionEditText.getSelectionStart(), text, selection);
        final String result = pair.first;
        final int resultLength = Strings.lengthOrZero(result);
        // The 100-character limit matches publishMelribex. A result over 100 characters only
        // brings up a message, and the caption stays unchanged.
        if (resultLength > 100) {
            Dialogs.createMessageDialog(this, getString(R.string.fg_string_your_caption_is_too_long, result.length(), 100));
        } else {
            captionWatcherEnabled = false; // Keep the caption watcher from reacting to this change
            captionEditText.setText(result);
            captionWatcherEnabled = true;
            // Moves the caret to the position the helper returned, normally just after the
            // inserted text.
            captionEditText.setSelection(pair.second, pair.second);
        }
    }

    /**
     * Both trackers are registered again here because onPause unregisters the render tracker, and
     * an upload tracker may have stopped after an error.
     */
    @Override
    public void onResume() {
        super.onResume();
        startRenderTracker();
        startUploadTracker();
        // Only matters when a chat room upload was started from this screen. If the stored
        // creation is already in the cloud, it finished while away and the screen discards the
        // draft and navigates; otherwise the upload dialog is shown again under the saved title.
        if (creationMelribex != null) {
            CreationApi.getInstance().observeMelribex(creationMelribex.getId())
                    .first()
                    .filter(melribex -> uploadInProgress.get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(melribex -> {
                        if (melribex.isInCloud()) {
                            discardMelribexAndFinish();
                        } else {
                            progressCanShow = true;
                            showProgressDialog(pendingProgressTitle);
                        }
                    });
        }

        // While this screen shows the progress itself, the upload notifications are turned off.
        UploadService.disableFinalizationNotifications(this);
        // The bar spins until the render tracker's first progress event sets a real value.
        renderProgress.setIndeterminate(true);

        // A render that onPause cancelled leaves renderingActive false, so this push lets the
        // render trigger start it again; while a render is active, nothing is pushed.
        if (creationMelribex != null) {
            if (!renderingActive.get()) {
                currentMelribexRelay.call(creationMelribex);
            }
        }

        // A chat room share is always hidden; this runs on every resume once the melribex is
        // loaded, overriding any earlier choice.
        if (creationMelribex != null && this.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false)) {
            privacyRelay.call(MelribexPrivacy.HIDDEN);
        }
    }

    /**
     * Tears down what this screen owns: the dialog, both tracker registrations and a render job
     * that is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Progress goes back to the notifications once this screen is gone.
        UploadService.enableFinalizationNotifications(this);

        dismissProgressDialog();
        stopRenderTracker();
        stopUploadTracker();
        if (renderingActive.get() && renderJob != null) {
            renderJob.cancel();
            renderJob = null;
        }
    }

    /**
     * Unregistering the render tracker here means completion events are not seen while paused; the
     * active job is cancelled below and restarted from onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRenderTracker();

        if (renderingActive.get()) {
            // The cancel step hops to the main thread, and the identity check skips a job that was
            // already replaced or cleared by then. Clearing the relay lets the render trigger
            // start a fresh job after resume.
            Observable.just(renderJob)
                    .filter(job -> job != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(job -> job == renderJob)
                    .subscribe(job -> {
                        // The flag is cleared before the cancel, so that onResume will push the
                        // melribex again.
                        renderingActive.compareAndSet(true, false);
                        new ActivityPausedWhileRenderingEvent().send();
                        job.cancel();
                        renderJob = null;
                        renderJobRelay.call(null);
                    }, error -> {
                        renderJob = null;
                        renderJobRelay.call(null);
                    });
        }

        renderProgress.setProgress(0);

        // A draft that has not finished uploading keeps the user's audience and caption in the
        // store across pauses.
        if (finishedMelribex == null && creationMelribex != null) {
            creationMelribex.setStatus(privacy.equals(MelribexPrivacy.FOLLOWERS) ? MelribexStatus.PUBLIC : MelribexStatus.HIDDEN);

            // Captions are limited to 100 characters.
            String caption = captionEditText.getText().toString();
            // A 130-character caption is saved as its first 100 characters. publishMelribex
            // refuses captions over 100 characters instead of cutting them.
            if (caption.length() > 100) caption = caption.substring(0, 100);
            creationMelribex.setCaption(new RichText(caption));
            CreationApi.getInstance().saveAsCurrent(creationMelribex);
        }
    }

    /**
     * Bound until destroy rather than pause, so a finished or error event that arrives while
     * paused is still handled.
     */
    private void startUploadTracker() {
        if (uploadTracker == null) {
            uploadTracker = new FinalizationTracker(MelribexApplication.getAppContext());
            uploadTracker.register().events
                    .lift(OperatorAsObservable.instance())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .lift(OperatorOnBackpressureBuffer.instance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext((FinalizationTracker.FinalizationEvent event) -> {
                        // Only step 3 progress moves the bar and the dialog. A percent of 0.456
                        // gives 45, and anything above 1.0 is capped at 100.
                        if (FinalizationTracker.ProgressEvent.class.isInstance(event) && event.matchesStep(3) && renderProgress != null) {
                            int progress = (int) Math.min(100.0F, event.getPercent() * 100.0F);
                            renderProgress.setProgress(progress);
                            if (progressDialog != null) {
                                progressDialog.setProgress(progress);
                            }
                        }
                        // An upload error marks the melribex as not uploading and failed, tears
                        // down the tracker and dialog, and tells the user to check the connection.
                        if (FinalizationTracker.ErrorEvent.class.isInstance(event)) {
                            dismissProgressDialog();
                            progressCanShow = false;
                            stopUploadTracker();
                            uploadInProgress.compareAndSet(true, false);
                            creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                                melribex.setUploading(false);
                                melribex.setUploadFailed(true);
                                return melribex;
                            });
                            Dialogs.createAlertDialogByResIds(this, R.string.fg_creation_unable_to_upload,
                                    R.string.fg_creation_please_check_internet_connection);
                        }
                    })
                    .takeWhile(event -> !FinalizationTracker.ErrorEvent.class.isInstance(event))
                    .filter(FinalizationTracker.FinishedEvent.class::isInstance)
                    .map(event -> ((FinalizationTracker.FinishedEvent) event).melribex)
                    .subscribe((Melribex melribex) -> {
                        // On a finished event the dialog briefly shows the finishing title at 99
                        // before it is dismissed.
                        configureActionBar(false, false);
                        if (progressDialog != null) {
                            progressDialog.setTitle(R.string.fg_string_finishing);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(99);
                        }
                        // Counts the creation toward the rating prompt.
                        RatingPromptDialog.resetCreationCount();
                        // The tracker is stopped and the upload marked done before the callback,
                        // and finishedMelribex is set first because discardMelribexAndFinish reads
                        // it.
                        stopUploadTracker();
                        uploadInProgress.compareAndSet(true, false);
                        finishedMelribex = melribex;
                        uploadCallback.call(melribex);
                        dismissProgressDialog();
                        progressCanShow = false;
                    }, (Throwable error) -> {
                        // Stream failures end the same way as error events: dialog gone, tracker
                        // stopped, creation marked as failed and not uploading, and an alert
                        // shown.
                        Crashlytics.setString("Upload Failure", "Upload Failed");
                        Crashlytics.logException(error);
                        dismissProgressDialog();
                        progressCanShow = false;
                        stopUploadTracker();
                        uploadInProgress.compareAndSet(true, false);
                        if (error != null) {
                            MetricsClient.logException(error);
                        }
                        Dialogs.createAlertDialogByResIds(this, R.string.fg_creation_unable_to_upload,
                                R.string.fg_creation_please_check_internet_connection);
                        creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                            melribex.setUploading(false);
                            melribex.setUploadFailed(true);
                            return melribex;
                        });
                    });
        }
    }

    /**
     * A back press while suggestions are visible only closes them; the next one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        final boolean aboutToDismissHashTagAutoCompleteView = autoCompleteOverlay.container.getVisibility() == View.VISIBLE;
        if (aboutToDismissHashTagAutoCompleteView) {
            autoCompleteOverlay.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The navigation icon is drawn black against this screen's background on every menu
     * preparation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setNavigationIconColor(Color.BLACK);
        return true;
    }

    @Override
    public final void onMelribexLoaded(@NonNull CreationMelribex melribex) {
        super.onMelribexLoaded(melribex);
        // Setup runs only on the first load. Later loads just replace the creationMelribex
        // reference, so the user's privacy choice and caption are not reset.
        if (creationMelribex == null) {
            // Both conditions must hold, matching isChatRoomShare, which cannot be used yet
            // because creationMelribex is still null at this point.
            boolean isShareToChatroom = this.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false) && melribex.getChatRoomId() != null;
            // FOLLOWERS is preselected only for a PUBLIC melribex that is not being shared to a
            // chat room; everything else starts as HIDDEN.
            MelribexPrivacy initialPrivacy = (melribex.getStatus().equals(MelribexStatus.PUBLIC) && !isShareToChatroom) ? MelribexPrivacy.FOLLOWERS : MelribexPrivacy.HIDDEN;
            privacyRelay.call(initialPrivacy);
            // The title, the audience label and the chevron share one colour: grey for chat room
            // shares, whose audience pane stays disabled, and dark otherwise.
            int titleColor = isShareToChatroom ? ContextCompat.getColor(this, R.color.fg_color_dark_grey) : ContextCompat.getColor(this, R.color.fg_color_dark_text);
            titleView.setTextColor(titleColor);
            audienceLabel.setTextColor(titleColor);
            Graphics.tintImageView(chevronIcon, titleColor);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                chevronIcon.setImageResource(R.drawable.fg_icon_chevron_up);
            }

            // Take over the stored caption if nothing has been typed yet.
            if (Strings.isEmpty(captionEditText.getText().toString()) && !Strings.isEmpty(melribex.getCaption().getText())) {
                captionEditText.setText(melribex.getCaption().getText());
            }

            // The render subscriber hops to the main thread before it runs, so by then the
            // assignment below has set creationMelribex, which that subscriber reads.
            currentMelribexRelay.call(melribex);
        }
        this.creationMelribex = melribex;

    }

    /**
     * Hides or shows the call-to-action; every interaction on the screen hides it, and only
     * onCreate shows it.
     */
    private void setCtaVisible(boolean visible) {
        ctaView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Dismisses the current progress dialog regardless of the value of the progressCanShow property.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Shows a horizontal progress dialog with the given title
    final void showProgressDialog(final String title) {
        // One dialog is created and reused; the title is refreshed each time, and it appears only
        // while progressCanShow is true, so it can be prepared without being shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(FinishMelribexCoverImageActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressNumberFormat("");
            progressDialog.setMax(100);
        }
        progressDialog.setTitle(title);
        progressDialog.setCancelable(false);

        if (progressCanShow) progressDialog.show();
    }

    /**
     * The local files and the stored creation are removed before navigating. The route then
     * depends on the case: the chat room if this is a chat room share, the finished melribex's
     * screen if the upload completed, and the main screen otherwise.
     */
    final void discardMelribexAndFinish() {
        // Local files and the stored creation are removed before navigating, so a later load
        // cannot find this draft.
        CreationFlipagrams.deleteLocalFiles(creationMelribex.getId());

        Crashlytics.log("FinishMelribexCoverImageActivity discardCreatedMelribexAndFinish");

        CreationApi.getInstance().removeMelribex(creationMelribex.getId());

        if (isChatRoomShare()) {
            // Nothing navigates here when no selected room id is stored, but finish still runs at
            // the end. The shared text is finishedMelribex's id, so this path expects the upload
            // to have finished.
            Args.getString("ChatRoomHelper.selectedRoomId").map(UUID::fromString).ifPresent(roomId -> {
                new DirectMessageApi(this).observeRoom(roomId).first().compose(bindUntilEvent(ActivityEvent.PAUSE))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ChatRoom room) -> {
                            // The room lookup is bound until pause; a failure shows a message that
                            // finishes the screen on OK.
                            SelectionState state = new SelectionState(room);
                            ChatRoomHelper helper = ChatRoomHelper.createForSelectedRoom();
                            // The melribex id is what gets shared into the room.
                            helper.shareText = finishedMelribex.getId();
                            helper.selectionFilter = (selection, intents) -> {
                                intents.push(new Intent(this, DirectMessageInboxActivity.class));
                                intents.push(new Intent(this, MainActivity.class));
                                return false;
                            };
                            helper.processSelection(this, state);
                        }, error -> new AlertDialog.Builder(this).setMessage(R.string.fg_string_error_unexpected).setCancelable(false)
                                .setPositiveButton(R.string.fg_string_ok, (dialog, which) -> finish()).show());
            });
        } else if (finishedMelribex != null) {
            // The finalization service is told to stop before the after-finalization screen opens
            // with an empty selection.
            Melribex melribex = finishedMelribex;
            Objects.requireNonNull(melribex, "melribex can't be null");
            startService(new Intent(this, FinalizationService.class).setAction(FinalizationService.stopAction));
            finish();
            FinishMelribexAfterFinalizationActivity.start(this, melribex, new SelectionState(Optional.empty(), Collections.emptyList(), Collections.emptyList(), true, 0));
            Prefs.getLastMelribexCreated();
        } else {
            new MainActivity.Starter(getApplicationContext())
                    .withSlideInFromBottom()
                    .start();
        }

        finish();
    }

    /**
     * Publishes the current choices. Captions over 100 characters stop here with a message and
     * nothing saved; otherwise the status, caption and cover offset are saved before any upload
     * starts.
     */
    final void publishMelribex() {
        KeyboardUtil.hideKeyboard(captionEditText);

        final String captionText = captionEditText.getText().toString();

        if (captionText.length() > 100) {
            Dialogs.createMessageDialog(FinishMelribexCoverImageActivity.this, getString(R.string.fg_string_your_caption_is_too_long, captionText.length(), 100));
            return;
        } else {
            KeyboardUtil.hideKeyboard(captionEditText);
            creationMelribex.setStatus(privacy.equals(MelribexPrivacy.FOLLOWERS) ? MelribexStatus.PUBLIC : MelribexStatus.HIDDEN);
            creationMelribex.setCaption(new RichText(captionText));
            creationMelribex.setCoverOffset(coverOffset);
            CreationApi.getInstance().saveAsCurrent(creationMelribex);
        }

        final String uploadingTitle = getString(R.string.fg_string_uploading_melribex);
        // customCover counts only a frame after the first: lifting the finger at the strip's left
        // edge leaves coverOffset at 0, so it reports false.
        final boolean cropped = coverOffset > 0L;
        final boolean captioned = captionEditText.getText().length() > 0;
        final boolean showOnProfile = privacy == MelribexPrivacy.FOLLOWERS;
        EnterCaptionCompletedEvent captionEvent = new EnterCaptionCompletedEvent();
        captionEvent.customCover = cropped;
        captionEvent.caption = captioned;
        captionEvent.showOnProfile = showOnProfile;
        captionEvent.send();
        MelribexCreatedEvent createdEvent = new MelribexCreatedEvent(creationMelribex, finishedMelribex);
        createdEvent.captionUsed = captioned;
        createdEvent.customCover = cropped;
        createdEvent.send();

        // Outside of chat room shares the upload runs in the background while the main screen opens.
        if (!isChatRoomShare()) {
            // The upload flags are reset and saved before the manager begins, and the screen then
            // opens Home on the following tab for PUBLIC, or My Profile on the hidden tab
            // otherwise.
            creationMelribex.setStartUpload(true);
            creationMelribex.setUploading(false);
            creationMelribex.setUploadFailed(false);
            CreationApi.getInstance().saveAsCurrent(creationMelribex);

            UploadCreationMelribexManager.getInstance().beginUpload(creationMelribex.getId());

            if (MelribexStatus.PUBLIC.equals(creationMelribex.getStatus())) {
                new MainActivity.Starter(getApplicationContext())
                        .withTab(Tab.Home)
                        .withSubLocation("following")
                        .withFromCreation()
                        .withSlideInFromBottom()
                        .start();
            } else {
                new MainActivity.Starter(getApplicationContext())
                        .withTab(Tab.MyProfile)
                        .withSubLocation("hidden")
                        .withFromCreation()
                        .withSlideInFromBottom()
                        .start();
            }
        } else {
            // The upload tracker calls this with the finished melribex; a null value leaves the
            // screen in place.
            final Action1<Melribex> onUploaded = melribex -> {
                if (melribex != null) {
                    discardMelribexAndFinish();
                }
            };
            boolean isNetworkAvailable;
            // Without a connection no upload starts. The melribex is marked as failed and not
            // uploading, and any progress dialog is suppressed.
            if (!MelribexApplication.getInstance().networkMonitor.currentCondition.connected) {
                RenderBlockedEvent blockedEvent = new RenderBlockedEvent();
                blockedEvent.reason = "No Internet";
                blockedEvent.send();
                Dialogs.createAlertDialogByResIds(this,
                        R.string.fg_string_no_internet_connection,
                        R.string.fg_string_check_connection)
                        .show();
                isNetworkAvailable = false;
            } else {
                isNetworkAvailable = true;
            }
            if (!isNetworkAvailable) {
                progressCanShow = false;
                dismissProgressDialog();
                creationMelribex = CreationApi.getInstance().updateMelribex(creationMelribex.getId(), melribex -> {
                    melribex.setUploadFailed(true);
                    melribex.setUploading(false);
                    return melribex;
                });
            } else {
                // The upload is marked in progress and the tracker registered before the service
                // starts, so its first events are observed; the title is kept for onResume.
                uploadInProgress.compareAndSet(false, true);
                startUploadTracker();
                progressCanShow = true;
                pendingProgressTitle = uploadingTitle;
                showProgressDialog(uploadingTitle);
                renderProgress.setProgress(0);
                uploadCallback = onUploaded;
                UploadService.startUpload(this, creationMelribex.getId());
            }
        }
    }

    /**
     * True only when the intent asks for a chat room share and the loaded melribex carries a chat
     * room id. It is false before the melribex has loaded.
     */
    final boolean isChatRoomShare() {
        return this.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false) && creationMelribex != null && creationMelribex.getChatRoomId() != null;
    }

    /**
     * Safe to call repeatedly: a null tracker is skipped, and the field is cleared after
     * unregistering.
     */
    final void stopUploadTracker() {
        if (uploadTracker != null) {
            uploadTracker.unregister();
            uploadTracker = null;
        }
    }


    /**
     * Called from onPause, onDestroy and the tracker's own completion handler; a second call does
     * nothing.
     */
    final void stopRenderTracker() {
        if (renderTracker != null) {
            renderTracker.unregister();
            renderTracker = null;
        }
    }

    /**
     * Only events for the current melribex id pass. Progress events make the bar determinate, so
     * 0.37 shows 37 and 1.2 is capped at 100. A step 1 finished event completes the render.
     */
    final void startRenderTracker() {
        if (renderTracker == null) {
            renderTracker = new FinalizationTracker(MelribexApplication.getAppContext());
            renderTracker.register().events
                    .lift(OperatorAsObservable.instance())
                    .compose(RxLifecycle.bindActivity(lifecycleSubject))
                    .lift(OperatorOnBackpressureBuffer.instance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter((FinalizationTracker.FinalizationEvent event) -> event.matchesMelribexId(creationMelribex.getId()))
                    .doOnNext((FinalizationTracker.FinalizationEvent event) -> {
                        if (FinalizationTracker.ProgressEvent.class.isInstance(event)) {
                            int progress = (int) Math.min(100.0F, event.getPercent() * 100.0F);
                            renderProgress.setIndeterminate(false);
                            renderProgress.setProgress(progress);
                        }
                    })
                    .filter(FinalizationTracker.StepFinishedEvent.class::isInstance)
                    .filter((FinalizationTracker.FinalizationEvent event) -> event.matchesStep(1))
                    .subscribe(event -> {
                        // The render is marked done here, but the relay is not told, so the
                        // trigger stays quiet until the next melribex push, and then the existing
                        // file stops it.
                        renderJob = null;
                        stopRenderTracker();
                        renderingActive.compareAndSet(true, false);
                        renderCallback.call(true);
                    });
        }
    }

    /**
     * The two audiences a melribex can be published to. Each one holds the done-button label and
     * the title resource that the privacy subscriber applies.
     */
    enum MelribexPrivacy {
        FOLLOWERS(R.string.fg_string_post, R.string.fg_string_new_post),
        HIDDEN(R.string.fg_string_upload, R.string.fg_string_hidden);

        /**
         * The first resource is shown on the done button and the second as the screen title.
         */
        MelribexPrivacy(int doneButtonLabelResId, int titleResId) {
            this.doneButtonLabelResId = doneButtonLabelResId;
            this.titleResId = titleResId;
        }

        private final int doneButtonLabelResId;
        private final int titleResId;
    }
}
