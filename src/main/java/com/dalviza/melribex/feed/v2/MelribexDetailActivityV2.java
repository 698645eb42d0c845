/*
 * Shows one melribex and its comment thread in a RecyclerView, taking the melribex from the intent
 * or fetching it by id through MelribexApi, then loading the first comment page and appending
 * further pages when the adapter asks for them. The adapter reports user actions through relays
 * (rich-text taps, delete, report, reply, comment button, login needed), and onResume subscribes
 * to each of them on every resume. Scrolling feeds two BehaviorRelays that slide the comment bar
 * and the toolbar in and out, using animators built once the views have been measured. Posting a
 * comment requires a login, non-empty text and no URL, and a finished login dialog replays a
 * pending like. Static factories build the launch intents, and volume keys step an attached
 * VolumeAdjustView through its fixed levels.
 */
package com.dalviza.melribex.feed.v2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.rx.RxViews;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Ints;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.SwipeDownFromTopDetector;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.VolumeAdjustView;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

public class MelribexDetailActivityV2 extends RxBaseActivity implements VolumeAdjustView.Setup {
    /**
     * Extra keys come from ActivityConstants.extraName. The id itself travels under the shared
     * ActivityConstants.EXTRA_MELRIBEX_ID key, and EXTRA_MELRIBEX carries the parcelled object.
     */
    private static final String EXTRA_MELRIBEX = ActivityConstants.extraName("MELRIBEX");
    private static final String EXTRA_SHARE_SHEET_PROMPT = ActivityConstants.extraName("SHARE_SHEET_PROMPT");
    private static final String EXTRA_FROM = ActivityConstants.extraName("FROM");
    private static final String EXTRA_RECOMMENDATION_REQUEST_ID = ActivityConstants.extraName("RECOMMENDATION_REQUEST_ID");
    private static final String EXTRA_POSTER_WIDTH = ActivityConstants.extraName("POSTER_WIDTH");
    private static final String EXTRA_POSTER_HEIGHT = ActivityConstants.extraName("POSTER_HEIGHT");


    /**
     * These views are bound by ButterKnife.bind in onCreate, so they are null before it runs.
     */
    @Bind(R.id.list)                      RecyclerView recyclerView;
    @Bind(R.id.comment_container)         View commentContainer;
    @Bind(R.id.comment_text)              EditText commentText;
    @Bind(R.id.comment_submit)            Button commentSubmit;
    @Bind(R.id.cover_image)               PosterAssetView coverImage;
    @Bind(R.id.toolbar_container)         View toolbarContainer;
    @Bind(R.id.fg_tool_bar)               Toolbar toolbar;

             /**
              * Replaced by onMelribexFetched and again after a login-triggered like. melribexId is
              * kept in step with it by onMelribexFetched.
              */
             Melribex melribex;
             MelribexApi api;
             MelribexDetailViewAdapterV2 adapter;
             String melribexId;
             String recommendationRequestId;
    /**
     * The BehaviorRelay replays its latest value to new subscribers. Its subscriber drops repeated
     * values, so calling it with the same boolean on every scroll does not restart an animation.
     */
    final BehaviorRelay<Boolean> commentBarVisibility = BehaviorRelay.create();
    /**
     * Fed the first visible adapter position. It is mapped to position > 0 to decide whether the
     * toolbar is shown.
     */
    private final BehaviorRelay<Integer> firstVisibleItem = BehaviorRelay.create();
             /**
              * Set before a login dialog opens and read in onLoginDialogFinished when the login
              * completes.
              */
             LoginAction pendingLoginAction = LoginAction.NONE;
             /**
              * These stay null until the pre-draw callbacks build them, and showCommentBar and
              * showToolbar check for that.
              */
             ObjectAnimator commentShowAnimator;
             ObjectAnimator commentHideAnimator;
             ObjectAnimator toolbarShowAnimator;
             ObjectAnimator toolbarHideAnimator;
             /**
              * Set in onMelribexLoaded. When true, updateScrollState shows the comment bar without
              * any scrolling.
              */
             boolean assetsMissing;
             /**
              * While non-null, the next onMelribexLoaded opens the share sheet once and then
              * clears this field.
              */
             String shareSource;
             /**
              * Second element of the pair from loginRequiredRelay. It is passed to likeMelribex
              * after login.
              */
             String pendingLoginTarget;
             /**
              * onCreate overwrites these with Bundle.getInt, which yields 0 when the extra is
              * absent, as it is on the start-by-id path.
              */
             int posterWidth    = -1;
             int posterHeight   = -1;
    /**
     * Set by onVolumeViewAttached. While it is null, dispatchKeyEvent hands every key to the
     * superclass.
     */
    private VolumeAdjustView volumeView;
    private LinearLayoutManager layoutManager;
    /**
     * Receives dy and scroll-state changes from the list's scroll listener and calls
     * onSwipeDownFromTop.
     */
    private SwipeDownFromTopDetector swipeDetector = new SwipeDownFromTopDetector(this::onSwipeDownFromTop);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_melribex_detail_v2);
        ButterKnife.bind(this);
        configureActionBar(false, true);
        // Animator setup waits for pre-draw so that the toolbar height it reads comes from a
        // finished layout.
        ViewUtil.onPreDraw(toolbarContainer, this::initToolbarAnimators);
        api = new MelribexApi(this);

        adapter = new MelribexDetailViewAdapterV2(this);

        // Cast once to switch on feedScrollCheckEnabled; the field is otherwise used only through
        // LinearLayoutManager methods.
        layoutManager = new MelribexLinearLayoutManager(this);
        ((MelribexLinearLayoutManager) layoutManager).feedScrollCheckEnabled = true;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        final Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        melribex = extras.getParcelable(EXTRA_MELRIBEX);
        // Each value is taken from the parcelled melribex when present and from the extras
        // otherwise. For example, an intent built by start() has no parcel, so both come from the
        // string extras.
        melribexId = Optional.ofNullable(melribex).map(Melribex::getId).orElse(extras.getString(ActivityConstants.EXTRA_MELRIBEX_ID));
        recommendationRequestId = Optional.ofNullable(melribex).map(Melribex::getRecommendationRequestId).orElse(extras.getString(EXTRA_RECOMMENDATION_REQUEST_ID));
        posterWidth = extras.getInt(EXTRA_POSTER_WIDTH);
        posterHeight = extras.getInt(EXTRA_POSTER_HEIGHT);
        // A share prompt is kept only when an id is known. It makes onMelribexLoaded open the
        // share sheet once.
        shareSource = melribexId != null ? extras.getString(EXTRA_SHARE_SHEET_PROMPT, null) : null;

        // Each distinct text value goes to onCommentTextChanged, which turns the submit button on
        // or off.
        RxTextView.textChangeEvents(commentText).map(TextViewTextChangeEvent::text).map(CharSequence::toString)
            .lift(OperatorDistinctUntilChanged.<String>instance()).compose(RxLifecycle.<String>bindActivity(lifecycleSubject)).compose(this.<String>errorLoggingTransformer())
            .subscribe(OnlyNextObserver.create(this::onCommentTextChanged));
        // Every scroll step goes both to the swipe detector and to updateScrollState, so the bar
        // and the toolbar follow the scroll position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public final void onScrolled(RecyclerView view, int dx, int dy) {
                swipeDetector.onScrolled(dy);
                updateScrollState();
            }
            @Override public final void onScrollStateChanged(RecyclerView view, int state) {
                swipeDetector.onScrollStateChanged(state);
            }
        });
        // Seeded with false before the subscription below, so the first replayed value asks for a
        // hidden bar.
        commentBarVisibility.call(false);
        ViewUtil.onPreDraw(commentContainer, this::initCommentAnimators);
        commentBarVisibility.lift(OperatorDistinctUntilChanged.<Boolean>instance()).compose(RxLifecycle.<Boolean>bindActivity(lifecycleSubject)).compose(this.<Boolean>errorLoggingTransformer())
            .subscribe(OnlyNextObserver.create(this::showCommentBar));
        // Only transitions reach showToolbar. Position 0 hides the toolbar and position 1 or more
        // shows it, but scrolling from item 3 to item 4 emits nothing new.
        firstVisibleItem.map(position -> position > 0).lift(OperatorDistinctUntilChanged.<Boolean>instance()).asObservable().compose(RxLifecycle.<Boolean>bindActivity(lifecycleSubject)).compose(this.<Boolean>errorLoggingTransformer())
            .subscribe(OnlyNextObserver.create(this::showToolbar));
    }

    /**
     * Called on each scroll, on resume and after the melribex loads. For example, a scroll offset
     * of 300 with a 120-pixel comment container makes the first test true. The bar then shows
     * unless Flipagrams.isUnavailable holds.
     */
    final void updateScrollState() {
        // Display the comment bar once scrolled past its height or if this is an asset-less melribex,
        // unless Flipagrams reports the melribex as unavailable.
        if (recyclerView != null) {
            commentBarVisibility.call((recyclerView.computeVerticalScrollOffset() > commentContainer.getHeight() || assetsMissing) && !Flipagrams.isUnavailable(melribex));
        }
        // Only asked for when children exist, because findFirstVisibleItemPosition returns
        // NO_POSITION (-1) for an empty layout.
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            firstVisibleItem.call(layoutManager.findFirstVisibleItemPosition());
        }
        if (recyclerView != null) {
            // The header's translation is driven by the same vertical scroll offset used for the
            // comment bar.
            adapter.updateHeaderTranslation(recyclerView.computeVerticalScrollOffset());
        }
    }

    @Override
    public final Optional<String> location() {
        // Reports the simple class name as this screen's location.
        return Optional.of(MelribexDetailActivityV2.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked here rather than in onCreate. Without a melribex or an id there is nothing to
        // fetch.
        if (melribex == null && Strings.isEmpty(melribexId)) {
            throw new IllegalArgumentException("one of melribex or melribexId required");
        }

        // A parcelled melribex is shown at once as a cover poster while the list loads. On a
        // 1080-pixel-wide screen the default width is 540, and the override size comes from the
        // transition extras.
        if (melribex != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            coverImage.detach();
            coverImage.setDefaultViewWidth(metrics.widthPixels / 2);
            coverImage.setOverrideSize(posterWidth,posterHeight);
            coverImage.setPosterFromMelribex(melribex, false, Optional.empty(), false);
        }

        // The supplied melribex is reused when present; otherwise it is fetched by melribexId.
        // This chain is rebuilt on each resume and bound to PAUSE, so a load cut off by pausing
        // restarts on the next resume. Comments for the first page are requested with a null
        // cursor.
        Observable.just(melribex)
            .flatMap(current -> current != null ? Observable.just(melribex) : api.getMelribexById(melribexId).filter(result -> result != null))
            .compose(this.<Melribex>bindUntilEvent(ActivityEvent.PAUSE))
            .filter(loaded -> !isDestroyed()).doOnNext(this::onMelribexFetched)
            .observeOn(AndroidSchedulers.mainThread()).doOnNext(loaded -> onMelribexLoaded()).observeOn(Schedulers.io())
            .flatMap(loaded -> api.getComments(melribexId, null).compose(adapter.withLoadingState(true)))
            .observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe((Page page) -> adapter.setCommentPage(page));


        // The adapter emits a cursor when it wants more comments. A null cursor becomes a null
        // last key, which is the same request the first page uses, and each result is appended to
        // the list.
        this.adapter.loadMoreRelay
            .map((ApiCursor cursor) -> cursor != null ? cursor.getLast() : null).compose(RxLifecycle.<String>bindActivity(lifecycleSubject))
            .flatMap(last -> api.getComments(melribexId, last).compose(adapter.withLoadingState(false)))
            .observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe(this.adapter::appendCommentPage);

        // Rich-text taps are split by type: HASHTAG text opens the hashtag screen here, and
        // MENTION text opens a profile below. Any other type is ignored by both filters.
        this.adapter.richTextClickRelay.compose(RxLifecycle.<RichTextItem>bindActivity(lifecycleSubject))
            .filter((RichTextItem item) -> item.getTextType().equals("HASHTAG")).map(RichTextItem::getText)
            .observeOn(AndroidSchedulers.mainThread()).compose(this.<String>errorLoggingTransformer()).subscribe(this::launchHashtag);

        this.adapter.richTextClickRelay.compose(RxLifecycle.<RichTextItem>bindActivity(lifecycleSubject))
            .filter((RichTextItem item) -> item.getTextType().equals("MENTION")).map(RichTextItem::getText)
            .observeOn(AndroidSchedulers.mainThread()).compose(this.<String>errorLoggingTransformer()).subscribe(this::launchProfile);

        // RxLifecycle.bindActivity ends each subscription at the matching opposite event, so
        // subscriptions made in onResume end at onPause, and the next resume subscribes again
        // without duplicates.
        this.adapter.commentDeleteRelay
            .compose(RxLifecycle.bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe(this::onCommentDeleteClick);

        this.adapter.commentReportRelay
            .compose(RxLifecycle.bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe(this::onCommentReportClick);

        this.adapter.replyClickRelay
            .compose(RxLifecycle.bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe(this::onReplyClick);

        this.adapter.commentButtonRelay
            .compose(RxLifecycle.bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe(this::onCommentButtonClick);

        this.adapter.loginRequiredRelay
            .compose(RxLifecycle.bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread()).compose(errorLoggingTransformer()).subscribe(this::onLoginRequired);

        // Taps within one second of an accepted tap are dropped. After the login, URL and empty
        // checks, input is disabled while posting. A posted comment then clears the text, is added
        // to the adapter and puts focus back on the input.
        RxView.clicks(commentSubmit).compose(RxLifecycle.<Void>bindActivity(lifecycleSubject)).throttleFirst(1L, TimeUnit.SECONDS)
            .filter(click -> ensureLoggedIn()).map(click -> commentText.getText().toString())
            .filter(MelribexDetailActivityV2::containsNoUrl).filter(text -> !Strings.isEmpty(text))
            .doOnNext(text -> commentText.setEnabled(false)).flatMap(this::postComment).doOnNext(comment -> commentText.setText(""))
            .doOnNext(this.adapter::addComment).compose(this.<MelribexComment>errorLoggingTransformer()).subscribe(comment -> commentText.requestFocus());

        // Forced hidden on every resume. updateScrollState then recomputes it from the current
        // offset, so a screen resumed while scrolled down shows the bar again.
        commentBarVisibility.call(false); // ensure comment is closed
        updateScrollState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen detaches the cover poster and stops every player through
        // OnlyOnePlayerPlayingHelper.
        coverImage.detach();
        OnlyOnePlayerPlayingHelper.stopAllPlayers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is written. A restore from this state has no parcelled melribex, so
        // onResume fetches it by id.
        outState.putString(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
    }

    @Override
    public final void onVolumeViewAttached(VolumeAdjustView v) {
        // Holds the last attached view; dispatchKeyEvent uses it for volume keys.
        volumeView = v;
    }

    /**
     * Volume keys are consumed only on ACTION_DOWN and only with a view attached; everything else
     * goes to the superclass. For example, with steps {0,5,10,15} and volume 7, up picks the first
     * higher step, 10 at index 2, and down scans from the top for the first lower step, 5 at index
     * 1.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean eventHandled = false;
        if (volumeView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            VolumeAdjustView view = volumeView;
            int[] steps = view.volumeSteps;
            int streamVolume = view.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // move to the next step above the current volume
                    if (streamVolume != steps[steps.length - 1]) {
                        for (int i = 0; i < steps.length; i++) {
                            if (streamVolume < steps[i]) {
                                view.setVolumeStep(true, i);
                                break;
                            }
                        }
                    } else {
                        view.setVolumeStep(true, steps.length - 1);
                    }
                    eventHandled = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // move to the next step below the current volume
                    if (streamVolume != steps[0]) {
                        for (int i = steps.length - 1; i >= 0; i--) {
                            if (streamVolume > steps[i]) {
                                view.setVolumeStep(false, i);
                                break;
                            }
                        }
                    } else {
                        view.setVolumeStep(false, 0);
                    }
                    eventHandled = true;
                    break;
                default:
                    break;
            }
        }
        if (!eventHandled) {
            eventHandled = super.dispatchKeyEvent(event);
        }
        return eventHandled;
    }

    /**
     * NONE is the default. onLoginDialogFinished acts only on LIKE, and every other value falls to
     * its default branch.
     */
    static enum LoginAction {
        FOLLOW,
        LIKE,
        NONE
    }

    /**
     * Passes only the id, so onResume fetches the melribex. originSessionId is stored as the
     * recommendation request id.
     */
    public static void start(Context source, String melribexId, String originSessionId) {
        Intent intent = new Intent(source, MelribexDetailActivityV2.class);
        intent.putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
        intent.putExtra(EXTRA_RECOMMENDATION_REQUEST_ID, originSessionId);
        Activities.startActivity(source, intent);
    }

    /**
     * The "Create" share prompt opens the share sheet once the melribex has loaded.
     */
    public static Intent createCreateIntent(Context source, String melribexId, String originSessionID, String from) {
        // Passes only the id, so the melribex is fetched on resume. Because the id is present,
        // onCreate keeps the "Create" prompt.
        Intent intent = new Intent(source, MelribexDetailActivityV2.class)
            .putExtra(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId)
            .putExtra(EXTRA_SHARE_SHEET_PROMPT, "Create");
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_RECOMMENDATION_REQUEST_ID, originSessionID);
        return intent;
    }

    public static void startWithTransition(Context source, Melribex melribex, PosterAssetView posterView) {
        // The shared-element path runs only on API 23 and above. It requires source to be an
        // Activity and passes the poster's current size so the cover can match it. Older versions
        // start by id only, without the parcelled melribex.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(source, MelribexDetailActivityV2.class);
            intent.putExtra(EXTRA_MELRIBEX, melribex);
            // The sizes are read from the inner poster view at launch time and become the detail
            // cover's override size.
            intent.putExtra(EXTRA_POSTER_WIDTH, posterView.posterView.getWidth());
            intent.putExtra(EXTRA_POSTER_HEIGHT, posterView.posterView.getHeight());
            source.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) source, posterView, "cover").toBundle());
        } else {
            start(source, melribex.getId(), melribex.getRecommendationRequestId());
        }
    }

    /**
     * When the keyboard is up, a swipe down from the top only hides it; the next such swipe leaves
     * the screen through onBackPressed.
     */
    private void onSwipeDownFromTop() {
        if (KeyboardUtil.isKeyboardShown(this)) {
            KeyboardUtil.hideKeyboard(toolbar);
        } else {
            onBackPressed();
        }
    }

    /**
     * Submit is enabled only for non-empty text, and its text color switches between two fixed
     * values to match.
     */
    private void onCommentTextChanged(String text) {
        commentSubmit.setEnabled(!Strings.isEmpty(text));
        if (!Strings.isEmpty(text)) {
            commentSubmit.setTextColor(Color.parseColor("#F62540"));
        } else {
            commentSubmit.setTextColor(Color.parseColor("#D1D1D1"));
        }
    }

    /**
     * Runs once the container is measured. For a container 150 pixels tall, show animates
     * translation from 150 to 0 and hide from 0 to 150. The adapter's bottomPadding receives the
     * same height, and returning true reports completion to the pre-draw callback.
     */
    private Boolean initCommentAnimators() {
        // start hidden below its own height
        int height = commentContainer.getHeight();
        ViewCompat.setTranslationY(commentContainer, (float) height);
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        commentShowAnimator = ObjectAnimator.ofFloat(commentContainer, View.TRANSLATION_Y, height, 0.0F).setDuration(duration);
        commentHideAnimator = ObjectAnimator.ofFloat(commentContainer, View.TRANSLATION_Y, 0.0F, height).setDuration(duration);
        adapter.bottomPadding = height;
        return true;
    }

    /**
     * A running opposite animation is cancelled first so the two do not run over each other. Only
     * the animator about to start is null-checked, since both are created together. Hiding also
     * closes the keyboard.
     */
    private void showCommentBar(Boolean show) {
        if (show && commentShowAnimator != null) {
            if (commentHideAnimator.isRunning()) {
                commentHideAnimator.cancel();
            }
            commentShowAnimator.start();
        } else if (!show && commentHideAnimator != null) {
            if (commentShowAnimator.isRunning()) {
                commentShowAnimator.cancel();
            }
            commentHideAnimator.start();
            KeyboardUtil.hideKeyboard(recyclerView);
        }
    }

    /**
     * Same pattern as showCommentBar, without touching the keyboard.
     */
    private void showToolbar(Boolean show) {
        if (show && toolbarShowAnimator != null) {
            if (toolbarHideAnimator.isRunning()) {
                toolbarHideAnimator.cancel();
            }
            toolbarShowAnimator.start();
        } else if (!show && toolbarHideAnimator != null) {
            if (toolbarShowAnimator.isRunning()) {
                toolbarShowAnimator.cancel();
            }
            toolbarHideAnimator.start();
        }
    }

    /**
     * For a toolbar 56 pixels tall, the toolbar rests at -56, show animates from -56 to 0, and
     * hide animates from 0 to -56.
     */
    private Boolean initToolbarAnimators() {
        // start hidden above the screen
        int height = toolbarContainer.getHeight();
        toolbarContainer.setTranslationY(-height);
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        toolbarShowAnimator = ObjectAnimator.ofFloat(toolbarContainer, View.TRANSLATION_Y, -height, 0.0F).setDuration(duration);
        toolbarHideAnimator = ObjectAnimator.ofFloat(toolbarContainer, View.TRANSLATION_Y, 0.0F, -height).setDuration(duration);
        return true;
    }

    /**
     * The recommendation request id is carried over from the earlier melribex, or from the intent
     * extra when none was passed. Comments posted later send the stored field, not this copy.
     */
    private void onMelribexFetched(Melribex fetched) {
        if (melribex != null) {
            fetched.setRecommendationRequestId(melribex.getRecommendationRequestId());
        } else {
            fetched.setRecommendationRequestId(recommendationRequestId);
        }
        melribex = fetched;
        melribexId = melribex.getId();
    }

    /**
     * Runs on the main thread after each load. It swaps the cover placeholder for the list.
     */
    private void onMelribexLoaded() {
        // Must be set before updateScrollState so an asset-less melribex shows the comment bar at
        // once, without scrolling.
        assetsMissing = !Assets.hasContent(Flipagrams.getAssets(melribex));
        updateScrollState();
        adapter.setCoverSize(posterWidth, posterHeight);
        adapter.setMelribex(melribex);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.requestFocus();
        coverImage.setVisibility(View.GONE);
        // The share sheet gets a callback that resumes the adapter's video, and the video is
        // paused while the sheet opens.
        if (shareSource != null && melribex != null) {
            new ShareAttemptedEvent().withMelribex(melribex).withLocation(ShareAttemptedEvent.Location.CreationFlow).send();
            MelribexShareHelper helper = new MelribexShareHelper(this, shareSource);
            helper.setMelribex(melribex);
            helper.showShareDialog(Optional.of(dialog -> adapter.resumeVideo()), null);
            adapter.pauseVideo();
            shareSource = null;
        }
        // The comment count, clamped to int, selects the plural form, and the formatted count
        // fills the text; for example, 1500 selects the "other" form.
        toolbar.setTitle(getResources().getQuantityString(R.plurals.fg_string_comments,
            Ints.clampToInt(melribex.getCounts().getComments().longValue()),
            Strings.formatNumber(melribex.getCounts().getComments())));
    }

    private void launchHashtag(String hashtag) {
        HashtagActivity.start(this, hashtag);
    }

    private void launchProfile(String userName) {
        ProfileActivity.startByUsername(this, userName);
    }

    /**
     * Offline, this only shows a long toast. Online, it asks for confirmation, and the positive
     * button deletes the comment while the negative one cancels the dialog.
     */
    private void onCommentDeleteClick(MelribexComment comment) {
        if (comment != null && melribex != null) {
            if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                toasts.duration = Toast.LENGTH_LONG;
                toasts.show();
            } else {
                Dialogs.createConfirmDialog(this, R.string.fg_string_comment_delete_confirmation, R.string.fg_string_delete,
                    R.string.fg_string_cancel, (dialog, which) -> deleteComment(comment),
                    (dialog, which) -> dialog.cancel()).setCancelable(true);
            }
        }
    }

    /**
     * The server result is mapped back to the comment so that removeComment receives the comment
     * that was deleted.
     */
    private void deleteComment(MelribexComment comment) {
        api.deleteComment(melribex.getId(), comment.getId()).compose(RxLifecycle.<Void>bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread())
            .map(result -> comment).compose(this.<MelribexComment>errorLoggingTransformer())
            .subscribe(adapter::removeComment);
    }

    private void onCommentReportClick(MelribexComment comment) {
        if (comment != null && melribex != null) {
            if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                toasts.duration = Toast.LENGTH_LONG;
                toasts.show();
            } else {
                Dialogs.createConfirmDialog(this, R.string.fg_string_report_comment_confirmation, R.string.fg_string_report,
                    R.string.fg_string_cancel, (dialog, which) -> reportComment(comment),
                    (dialog, which) -> dialog.cancel()).setCancelable(true);
            }
        }
    }

    /**
     * On success the reported message is shown. On error the exception is logged to Crashlytics
     * and an error message dialog is shown.
     */
    private void reportComment(MelribexComment comment) {
        api.reportComment(melribex.getId(), comment.getId()).compose(RxLifecycle.<Void>bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread())
            .map(result -> R.string.fg_string_report_comment_reported).compose(this.<Integer>errorLoggingTransformer())
            .subscribe(messageId -> Dialogs.createMessageDialogByResId(this, messageId.intValue()), error -> {
                Crashlytics.logException(error);
                Dialogs.createMessageDialogByResId(this, R.string.fg_string_report_comment_error);
            });
    }

    private void onReplyClick(String username) {
        commentText.setText("@" + username + " ");
        commentText.setSelection(username.length() + 2);
        KeyboardUtil.showKeyboard(commentText);
        commentText.requestFocus();
    }

    /**
     * Opening the bar also raises the keyboard and focuses the input, while closing it only hides
     * the bar.
     */
    private void onCommentButtonClick(Boolean show) {
        commentBarVisibility.call(show);
        if (show) {
            KeyboardUtil.showKeyboard(commentText);
            commentText.requestFocus();
        }
    }

    /**
     * The pair's first element is the action name and the second is the target. An action other
     * than Follow or Like leaves pendingLoginAction unchanged, but the action still labels the
     * login prompt.
     */
    private void onLoginRequired(Pair pair) {
        String action = (String) pair.first;
        pendingLoginTarget = (String) pair.second;
        if ("Follow".equals(action)) {
            pendingLoginAction = LoginAction.FOLLOW;
        } else if ("Like".equals(action)) {
            pendingLoginAction = LoginAction.LIKE;
        }
        showLoginDialog(action);
    }

    /**
     * The pending action is reset so that a login started for commenting does not replay an
     * earlier like.
     */
    private Boolean ensureLoggedIn() {
        if (!AuthApi.isLoggedIn()) {
            pendingLoginAction = LoginAction.NONE;
            showLoginDialog("Comment");
            return false;
        }
        return true;
    }

    /**
     * Splits on single whitespace characters and matches each word whole against Patterns.WEB_URL.
     * For example, "see example.com" fails on its second word, shows a toast and returns false.
     */
    private static Boolean containsNoUrl(String text) {
        for (String word : text.split("\\s")) {
            if (Patterns.WEB_URL.matcher(word).matches()) {
                Toasts toasts = Toasts.forResource(R.string.fg_string_sorry_url_comment);
                toasts.duration = Toast.LENGTH_LONG;
                toasts.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the current melribexId and recommendationRequestId fields. The lifecycle transformer
     * gets a callback that re-enables the input disabled before posting.
     */
    private Observable<MelribexComment> postComment(String text) {
        return api.addComment(melribexId, text, recommendationRequestId).observeOn(AndroidSchedulers.mainThread())
            .compose(RxViews.<MelribexComment>lifecycleTransformer(() -> commentText.setEnabled(true)))
            .compose(this.<MelribexComment>errorLoggingTransformer());
    }


    /**
     * Each call records a prompt event, shows a new dialog fragment and listens to its authRelay
     * until that fragment is destroyed. Every auth result then calls onLoginDialogFinished.
     */
    private void showLoginDialog(String from) {
        // track registration prompt seen
        new RegistrationPromptSeenEvent().setRegistrationPrompt(from).send();

        LoginDialogFragment dialogFragment = LoginDialogFragment.newInstance(LoginLocationType.DETAIL);
        dialogFragment.show(getSupportFragmentManager(), "FG/FlipagramDetailActivityV2");
        dialogFragment.authRelay.compose(dialogFragment.<UserApi.AuthResponse>bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).compose(this.<UserApi.AuthResponse>errorLoggingTransformer())
            .subscribe(result -> onLoginDialogFinished());
    }

    /**
     * For a pending like, the returned melribex replaces the field and is pushed to the adapter.
     * The loading dialog is hidden in every case.
     */
    private void onLoginDialogFinished() {
        switch (pendingLoginAction) {
            case LIKE:
                // Skipped when the melribex is already liked, so a login does not send a second
                // like.
                Observable.just(melribex).filter(current -> !current.isLiked())
                    .flatMap(current -> api.likeMelribex(current, pendingLoginTarget)).observeOn(AndroidSchedulers.mainThread()).compose(this.<Melribex>errorLoggingTransformer())
                    .subscribe(liked -> {
                        melribex = liked;
                        adapter.setMelribex(melribex);
                    });
                break;
            default:
                break;
        }
        hideLoadingDialog();
    }

    /**
     * Passes the melribex itself, so no fetch is needed, and asks for the share sheet once it has
     * loaded.
     */
    public static Intent createCreateIntent(Context source, Melribex melribex) {
        // No id extra is written. onCreate takes the id from the parcel, so the share prompt is
        // still kept.
        Intent intent = new Intent(source, MelribexDetailActivityV2.class);
        intent.putExtra(EXTRA_MELRIBEX, melribex);
        intent.putExtra(EXTRA_SHARE_SHEET_PROMPT, "Create");

        return intent;
    }

}
