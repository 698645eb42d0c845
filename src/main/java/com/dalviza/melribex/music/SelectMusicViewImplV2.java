/*
 * A bottom sheet for choosing a track: it browses free-music categories, switches to on-device
 * music, searches, and hands the prepared track to the actions listener. The constructor
 * subscribes to the presenter. Search results replace the adapter's sections, and a pending row
 * starts a pipeline that logs the use, posts search tracking, prepares the audio on an io thread,
 * then hides the sheet. setUp must run after inflation and before open, handleBack or the
 * visibility setters, since it binds the views and builds the layout manager, bottom-sheet
 * behavior, animators and input streams. adapter.loaded decides what back does, and trackingHelper
 * gathers impressions and the selection until each reset.
 */
package com.dalviza.melribex.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MusicSearchTrackingMetricsHelper;
import com.dalviza.melribex.metrics.events.music.MusicTrackUsedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.animation.AbstractAnimatorListener;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonNode;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;

@SuppressWarnings("ConstantConditions")
public class SelectMusicViewImplV2 extends SelectMusicView {

    /**
     * Used only as the peek height set in setUp.
     */
    private static final int MARGIN_SIZE = 100000;

    @Bind(R.id.find_music_container)            ViewGroup findMusicContainer;
    @Bind(R.id.cancel_music_tap_zone)           View cancelMusicView;
    @Bind(R.id.music_search)                    EditText musicSearchView;
    @Bind(R.id.music_holder)                    RecyclerView musicSectionsList;
    @Bind(R.id.loading_progress)                View loadingProgress;
    @Bind(R.id.no_network)                      View noNetworkMessageView;
    @Bind(R.id.no_your_music_available)         View noYourMusicAvailableView;
    @Bind(R.id.no_search_results_available)     View noSearchResultsAvailableView;
    @Bind(R.id.top_nav_options)                 View topNavOptions;
    @Bind(R.id.top_nav_options_interceptor)     View topNavOptionsInterceptor;
    @Bind(R.id.music_title)                     TextView musicTitle;
    @Bind(R.id.music_header_top)                View musicHeader;
    @Bind(R.id.music_title_chevron)             View musicTitleChevron;
    @Bind(R.id.music_title_container)           View musicTitleContainer;
    @Bind(R.id.free_music_container)            View freeMusicContainer;
    @Bind(R.id.on_device_container)             View onDeviceContainer;
    @Bind(R.id.on_device_indicator)             View onDeviceIndicator;
    @Bind(R.id.free_music_indicator)            View freeMusicIndicator;

    /**
     * Created in setUp. The scroll listener and trackVisibleItems both read it, so neither may run
     * before setUp.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Obtained in setUp through BottomSheetBehavior.from, which throws unless this view sits in a
     * CoordinatorLayout with a bottom-sheet behavior. The track pipeline and handleBack use it
     * without a null check.
     */
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Set through setMusicActionsListener. The track pipeline and handleBack call it without a
     * null check, so it must be set before a track is used or back closes the sheet.
     */
    MusicActionsListener actionsListener;

    FindMusicAdapterV2New adapter;
    /**
     * Built once in setUp. The searchExpandedRelay subscriber cancels both animators before
     * starting one, so quick toggles never leave an open and a close animation running together.
     */
    AnimatorSet showAnimator;
    AnimatorSet hideAnimator;
    final FindMusicPresenter presenter;

    /**
     * Each scroll pushes the first and last visible adapter positions here.
     */
    private PublishRelay<Integer>       firstVisiblePositionRelay   = PublishRelay.create();
    private PublishRelay<Integer>       lastVisiblePositionRelay    = PublishRelay.create();
    /**
     * Keeps the latest sheet state from onStateChanged, so a late subscriber receives it at once.
     */
    private BehaviorRelay<Integer>      sheetStateRelay             = BehaviorRelay.create();

    /**
     * Read once at construction. When false, every prepared track starts at offset 0 instead of
     * the track's own offset.
     */
    boolean                             offsetEnabled               = ByteDanceABTest.getInstance().isSupportTrackOffset();
    /**
     * True while the top menu with the free-music and on-device tabs is open. setUp turns each
     * distinct value into the show or hide animation.
     */
    BehaviorRelay<Boolean>              searchExpandedRelay         = BehaviorRelay.create();

    /**
     * Shared with the presenter and the adapter hook. It is reset on each search emission, each
     * item selection and each used track, so a session covers one search.
     */
    MusicSearchTrackingMetricsHelper trackingHelper = new MusicSearchTrackingMetricsHelper();

    public SelectMusicViewImplV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each time a row is attached, an impression is recorded for its track at that adapter
        // position. The Optional chain skips rows with no item or no track.
        this.adapter         = new FindMusicAdapterV2New(context) {
            @Override
            public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
                final Integer position = holder.getAdapterPosition();

                Optional.ofNullable(SelectMusicViewImplV2.this.adapter.getRow(position))
                        .map(r -> r.second)
                        .map(i -> i.track)
                        .ifPresent(t -> trackingHelper.addImpression(t.getId(), position));
            }
        };
        // Created after the adapter, which receives it right below through setPresenter.
        this.presenter = new FindMusicPresenter(context, trackingHelper);

        // pass the presenter to the adapter
        adapter.setPresenter(presenter);

        // Results arrive on the main thread and replace the adapter's sections.
        presenter.searchResultsRelay
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sections -> {
                    // loaded is true while the adapter shows search or on-device results rather
                    // than the free-music sections. handleBack and the free-music tab both branch
                    // on it.
                    adapter.loaded = true;
                    adapter.setSection(sections);
                });
        // Each pending row is a track the user chose to use, and it runs the full prepare
        // pipeline. The subscription ends when the activity is destroyed.
        presenter.pendingRowRelay
                .lift(OperatorAsObservable.instance())
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(row -> {
                    MusicTrack track = row.item.track;
                    int       position = row.position;
                    // The featured flag compares the section id with a fixed id and only feeds
                    // MusicTrackUsedEvent.
                    boolean   featured = row.section.sectionId.equals("115");
                    String sectionTitle = row.section.title;

                    // The work alternates threads. The loading message is set on main, while
                    // logging, tracking and preparation run on io. The result and any error come
                    // back on main.
                    Observable.just(track)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(t -> ((BaseActivity) getContext()).getLoadingDialog()
                                    .setMessage2(getContext().getString(R.string.fg_string_download_music_message)))
                            .observeOn(Schedulers.io())
                            .map(t -> {
                                new MusicTrackUsedEvent()
                                        .setArtist(t.getArtistName())
                                        .setTitle(t.getTrackName())
                                        .setIndex(position)
                                        .setCategory(sectionTitle)
                                        .setFeatured(featured)
                                        .send();

                                AudioInfo info = new AudioInfo();
                                // With the flag off the offset is forced to 0L, so the clip plays
                                // from its start.
                                if (offsetEnabled) {
                                    info.offset = t.getOffset();
                                } else {
                                    info.offset = 0L;
                                }
                                info.trackId = t.getId();
                                info.title = t.getTrackName();
                                info.albumName = t.getAlbumName();
                                info.artistName = t.getArtistName();
                                // The longest available clip becomes originalUri, which is also
                                // the uri passed to PrepareAudioTask.prepare.
                                info.originalUri = t.getLongestAvailableClip();

                                // A row from the section titled with the localized your-music
                                // string is tagged "My Music" and skips the tracking post. For
                                // example, a search-result section gets "Find Music" and posts its
                                // tracking JSON.
                                String albumName = getResources().getString(R.string.fg_feature_music_your_music);
                                if (sectionTitle.equals(albumName)) {
                                    info.source = "My Music";
                                } else {
                                    info.source = "Find Music";
                                }

                                // Runs before toJson, so the posted JSON carries the current
                                // search text, the chosen track and its position.
                                trackingHelper.setSelection(musicSearchView.getText().toString(),
                                                            t,
                                                            position);

                                if (!sectionTitle.equals(albumName)) {
                                    // debug strings, built but never written anywhere
                                    new StringBuilder("searchTerms = ").append(trackingHelper.terms);
                                    new StringBuilder("selected track = ").append(trackingHelper.selectedTrack.getId());
                                    new StringBuilder("selectedIndex = ").append(trackingHelper.selectedIndex);
                                    for (Map.Entry<String, Integer> entry : trackingHelper.impressionTracks.entrySet()) {
                                        new StringBuilder("{").append(entry.getKey()).append(", ").append(entry.getValue()).append("}");
                                    }
                                    for (Map.Entry<String, Integer> entry : trackingHelper.previewedTracks.entrySet()) {
                                        new StringBuilder("{").append(entry.getKey()).append(", ").append(entry.getValue()).append("}");
                                    }

                                    JsonNode node = trackingHelper.toJson();
                                    // The post is its own subscription, and its errors are only
                                    // logged. A failed post never stops the track from being
                                    // prepared.
                                    presenter.musicApi.postSearchTracking(node)
                                            .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                                            .subscribe(ignored -> { }, error -> Crashlytics.logException(error));
                                }

                                // Runs for both sources, so the next search starts an empty
                                // tracking session.
                                trackingHelper.reset();
                                // If prepare throws, the error handler hides the loading dialog,
                                // shows the not-found toast and logs the error.
                                return PrepareAudioTask.prepare(info, info.originalUri);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // Preview playback stops and the selected row is cleared before
                                // the sheet hides, so no preview keeps playing behind the chosen
                                // track.
                                presenter.playerController.stopPlayback();
                                presenter.clearSelectedRow();
                                // setHideable(true) comes first because a bottom sheet that isn't
                                // hideable won't go to STATE_HIDDEN.
                                bottomSheetBehavior.setHideable(true);
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                                // Passing false resets the list to free-music categories and
                                // clears the search text for the next open, without expanding the
                                // sheet.
                                showFreeMusic(false);
                                actionsListener.onTrackSelected(result);
                            }, error -> {
                                ((BaseActivity) getContext()).hideLoadingDialog();
                                Toasts.forResource(R.string.fg_string_music_not_found).show();
                                MetricsClient.logException(error);
                            });
                });
    }

    @Override
    public final void setUp(boolean applyStatusBarPadding) {
        // Every @Bind field stays null until this call fills it, so it must come first.
        ButterKnife.bind(this);
        if (applyStatusBarPadding) {
            // The top padding equals the status bar height, so the content starts below the status
            // bar.
            findMusicContainer.setPadding(0, StatusBars.getStatusBarHeight(this.getResources()), 0, 0);
        }

        layoutManager = new MelribexLinearLayoutManager(getContext(),
                                                         LinearLayoutManager.VERTICAL,
                                                         false);

        musicSectionsList.setLayoutManager(layoutManager);
        // With no item animator, section swaps apply instantly. setHasFixedSize tells the list
        // that adapter changes never alter its own size.
        musicSectionsList.setItemAnimator(null);
        musicSectionsList.setHasFixedSize(true);
        musicSectionsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView rv, int dx, int dy) {
                // On every scroll, impressions are recorded again for each visible track row, so
                // rows that scroll into view are counted.
                int fIndex = layoutManager.findFirstVisibleItemPosition();
                int lIndex = layoutManager.findLastVisibleItemPosition();

                firstVisiblePositionRelay.call(fIndex);
                lastVisiblePositionRelay.call(lIndex);

                trackVisibleItems();
            }
        });

        bottomSheetBehavior = BottomSheetBehavior.from(this);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public final void onStateChanged(View bottomSheet, int i) {
                // Every state is forwarded, including dragging and settling.
                sheetStateRelay.call(i);

                // Hidden dismisses the keyboard, stops the preview and clears the selection.
                // Expanded or collapsed dismisses the keyboard and moves focus to the list, taking
                // it off the search field.
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
                    presenter.playerController.stopPlayback();
                    presenter.clearSelectedRow();
                } else if (i == BottomSheetBehavior.STATE_EXPANDED || i == BottomSheetBehavior.STATE_COLLAPSED) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
                    musicSectionsList.requestFocus();
                }
            }
        });
        // The sheet starts hidden until open() or showFreeMusic opens it.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.getPeekHeight();
        bottomSheetBehavior.setPeekHeight(MARGIN_SIZE);

        // With the pivot at the top edge, scaling Y grows the menu downward.
        topNavOptions.setPivotY(0);
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Only the two menu scale animators get the short duration. The chevron and interceptor
        // animators keep the default animator duration.
        ObjectAnimator menuShowAnimator = ObjectAnimator.ofFloat(topNavOptions, View.SCALE_Y, 0f, 1f)
                .setDuration(shortAnimTime);
        ObjectAnimator chevronShowAnimator = ObjectAnimator.ofFloat(musicTitleChevron, ROTATION, 0f, 180f);
        ObjectAnimator clickInterceptorShowAnimator = ObjectAnimator.ofFloat(topNavOptionsInterceptor, ALPHA, 0f, 1f);
        // Visibility is set to VISIBLE at the start of the show animation, so the menu can be seen
        // while it scales in. The hide listener sets GONE only at the end.
        clickInterceptorShowAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                topNavOptionsInterceptor.setVisibility(View.VISIBLE);
                topNavOptions.setVisibility(View.VISIBLE);
            }
        });

        showAnimator = new AnimatorSet();
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.playTogether(menuShowAnimator, chevronShowAnimator, clickInterceptorShowAnimator);

        ObjectAnimator menuHideAnimator = ObjectAnimator.ofFloat(topNavOptions, View.SCALE_Y, 1f, 0f)
                .setDuration(shortAnimTime);
        ObjectAnimator chevronHideAnimator = ObjectAnimator.ofFloat(musicTitleChevron, ROTATION, 180f, 0f);
        ObjectAnimator clickInterceptorHideAnimator = ObjectAnimator.ofFloat(topNavOptionsInterceptor, ALPHA, 1f, 0f);
        clickInterceptorHideAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                topNavOptionsInterceptor.setVisibility(View.GONE);
                topNavOptions.setVisibility(View.GONE);
            }
        });

        hideAnimator = new AnimatorSet();
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.playTogether(menuHideAnimator, chevronHideAnimator, clickInterceptorHideAnimator);

        searchExpandedRelay
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(RxLifecycle.bindActivity(((RxBaseActivity) getContext()).lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    // Cancelling the hide animation fires its end listener, which sets GONE.
                    // Starting show afterwards sets VISIBLE again, so the cancels have to come
                    // before start.
                    showAnimator.cancel();
                    hideAnimator.cancel();
                    if (show) {
                        showAnimator.start();
                    } else {
                        hideAnimator.start();
                    }
                });
        // The first false runs the hide animation, which leaves the menu and interceptor GONE at
        // startup.
        searchExpandedRelay.call(false);

        // Each title tap, at most one per 100 ms, feeds the opposite of the latest expanded state
        // back into the relay. For example, latest false plus a tap emits true and runs the show
        // animation. startWith(false) gives withLatestFrom a value before the first emission.
        RxView.clicks(musicTitleContainer)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .withLatestFrom(searchExpandedRelay.lift(OperatorAsObservable.instance())
                        .startWith(false),
                        (___, expanded) -> !expanded)
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchExpandedRelay);

        // A tap on the interceptor layer behind the open menu closes the menu.
        RxView.clicks(topNavOptionsInterceptor)
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(___ -> searchExpandedRelay.call(false));

        // Taps on the two tabs become string keys in one stream. The stream is throttled to one
        // per 100 ms, and each tap also closes the menu.
        Observable<String> clickColl = Observable.merge(RxView.clicks(freeMusicContainer).map(___ -> "FREE_MUSIC"),
                                                    RxView.clicks(onDeviceContainer).map(___ -> "YOUR_MUSIC"));

        clickColl
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .doOnNext(t -> searchExpandedRelay.call(false))
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    // Both indicators are cleared first, so only the tapped tab's indicator shows
                    // after the switch.
                    ViewUtil.setVisible(onDeviceIndicator, false);
                    ViewUtil.setVisible(freeMusicIndicator, false);
                    switch (t) {
                        case "YOUR_MUSIC" :
                            ViewUtil.setVisible(onDeviceIndicator, true);
                            musicTitle.setText(R.string.fg_find_music_on_device);
                            // Takes one emission of the on-device sections, shows it, and marks
                            // the adapter loaded so that back returns to free music.
                            presenter.musicForYouRelay
                                    .lift(OperatorAsObservable.instance())
                                    .first()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(sections -> {
                                        adapter.setSection(sections);
                                        adapter.loaded = true;
                                    });
                            break;
                        case "FREE_MUSIC" :
                            ViewUtil.setVisible(freeMusicIndicator, true);
                            musicTitle.setText(R.string.fg_find_music_free_music);
                            // The lists reload only when search or on-device results are showing,
                            // since handleBack then calls showFreeMusic(true). If free music is
                            // already listed, the tap only updates the title and indicator.
                            if (adapter.loaded) {
                                handleBack();
                            }
                            break;
                    }
                });

        // A tap on the cancel zone behaves like handleBack: it closes the search, returns to free
        // music or hides the sheet.
        RxView.clicks(cancelMusicView)
                .takeUntil(RxView.detaches(cancelMusicView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create(___ -> handleBack()));

        ((RxBaseActivity) getContext()).lifecycleSubject
                .lift(OperatorAsObservable.instance())
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .lift(OperatorDistinctUntilChanged.instance())
                .filter(event -> event == ActivityEvent.PAUSE)
                .subscribe(OnlyNextObserver.create(___ -> presenter.pausePlayback()));

        // Typing is debounced by 250 ms and repeated strings are dropped. Gaining focus emits "",
        // so focusing the field runs a search with an empty query.
        Observable<String> textView = RxTextView.textChanges(musicSearchView)
                .debounce(250L, TimeUnit.MILLISECONDS)
                .map(e -> e.toString())
                .lift(OperatorDistinctUntilChanged.instance());

        Observable<String> focusView = RxView.focusChanges(musicSearchView)
                .filter(Lambdas::isTrue)
                .map(e -> "");

        Observable.merge(textView, focusView)
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create(t -> {
                    // Text set while the field lacks focus starts no search.
                    if (musicSearchView.hasFocus()) {
                        trackingHelper.reset();

                        // Impressions are recorded right after the reset, so tracks already on
                        // screen count toward the new search session.
                        trackVisibleItems(); // manually trigger
                        setNoYourMusicVisible(false);
                        setNoNetworkVisible(false);
                        setNoSearchResultsVisible(false);
                        // All three empty-state views are hidden before the query, and the
                        // presenter shows again whichever one applies.
                        presenter.search(t, "Search");
                    }
                }));
    }

    @Override
    public final void open() {
        // Opens the sheet expanded, showing free music.
        showFreeMusic(true);
    }

    final void showFreeMusic(boolean shouldOpen) {
        if (adapter == null) {
            adapter = new FindMusicAdapterV2New(getContext());
        }
        adapter.setPresenter(presenter);
        // The adapter is set again on every call, which also makes the list rebind its rows.
        musicSectionsList.setAdapter(adapter);
        musicSearchView.setText("");
        ViewUtil.setVisible(onDeviceIndicator, false);
        ViewUtil.setVisible(freeMusicIndicator, true);
        musicTitle.setText(R.string.fg_find_music_free_music);
        // loaded turns false only when the categories arrive. Until then handleBack still sees
        // loaded and would reload free music again.
        presenter.musicApi
                .loadCategories()
                .map(CategoriesToSectionsFunc.instance())
                .flatMap(p -> presenter.preprocessSections(p))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindActivity(((RxBaseActivity) getContext()).lifecycleSubject))
                .subscribe(OnlyNextObserver.create(sections -> {
                    adapter.loaded = false;
                    adapter.sections.clear();
                    adapter.sections.addAll(sections);
                    adapter.notifyDataSetChanged();
                }));

        // setHideable(false) keeps the user from dragging the open sheet to hidden. Only
        // handleBack and the track pipeline hide it, and both first set it hideable again.
        if (shouldOpen) {
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        setNoYourMusicVisible(false);
        setNoNetworkVisible(false);
        setNoSearchResultsVisible(false);
    }

    /**
     * Checks every adapter position from the first to the last visible one, inclusive, and records
     * an impression for each track row. For example, visible rows 3 to 6 give four checks.
     */
    final void trackVisibleItems() {
        int fIndex = layoutManager.findFirstVisibleItemPosition();
        int lIndex = layoutManager.findLastVisibleItemPosition();

        int curIndex = fIndex;
        while (curIndex <= lIndex) {
            Pair data = adapter.getRow(curIndex);

            // Rows with no item, or whose item isn't a TRACK, record nothing.
            if (data.second != null && ((MusicItem) data.second).type.equals(MusicItem.ItemType.TRACK)) {
                trackingHelper.addImpression(((MusicItem) data.second).track.getId(), curIndex);
            }

            ++curIndex;
        }
    }

    @Override
    public final boolean handleBack() {
        setNoYourMusicVisible(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
        musicSectionsList.requestFocus();
        // Playback stops before any branch, so no preview keeps playing whichever way back goes.
        presenter.playerController.stopPlayback();
        presenter.clearSelectedRow();
        if (adapter.loaded) {
            showFreeMusic(true);
            musicSearchView.clearFocus();
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            actionsListener.onSecondaryAction();
        } else {
            // release the player completely
            FindMusicPlayerControllerV2 controller = presenter.playerController;
            // Progress updates are unsubscribed before the player is released. mediaPlayer and
            // currentRow are then nulled, so no later code reaches the released player.
            if (controller.progressSubscription != null && !controller.progressSubscription.isUnsubscribed()) {
                controller.progressSubscription.unsubscribe();
            }
            if (controller.mediaPlayer != null) {
                controller.mediaPlayer.release();
            }
            controller.mediaPlayer = null;
            controller.currentRow = null;
            return true;
        }

        return false;
    }

    @Override
    public final boolean isOpen() {
        // Dragging and settling count as open too.
        return bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    @Override
    public final String getSearchText() {
        return this.musicSearchView.getText().toString();
    }

    @Override
    public final void onItemSelected(String category, String itemId, MusicItem.ItemType type, boolean hideCompletely) {
        // Each selected item ends the current tracking session.
        trackingHelper.reset();

        // Focus moves to the list unless the category is "Popular Searches" or the item is a
        // search query. In those two cases focus, and so the keyboard, stay on the search field.
        if (!"Popular Searches".equals(category) && !MusicItem.ItemType.SEARCH_QUERY.equals(type)) {
            musicSectionsList.requestFocus();
        }

        // A popular search term hides the keyboard and moves focus even in the "Popular Searches"
        // category, overriding the exception above.
        if (MusicItem.ItemType.POPULAR_SEARCH_TERM.equals(type)) { // special case
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
            musicSectionsList.requestFocus();
        }
    }

    @Override
    public final void onTrackSelected(MusicTrack track, String label, int position) {

    }

    @Override
    public final void onTrackUsed(String category, int position, boolean hideCompletely) {

    }

    @Override
    public final void setLoadingVisible(boolean show) {
        if (show) {
            this.loadingProgress.setVisibility(View.VISIBLE);
        } else {
            this.loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setNoNetworkVisible(boolean show) {
        // Hides the other two empty-state views first, so no-network never shows alongside them.
        noYourMusicAvailableView.setVisibility(View.GONE);
        noSearchResultsAvailableView.setVisibility(View.GONE);

        if (show) {
            this.noNetworkMessageView.setVisibility(View.VISIBLE);
        } else {
            this.noNetworkMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setNoYourMusicVisible(boolean show) {
        // Hides the no-network and no-search-results views first, in the same way.
        noNetworkMessageView.setVisibility(View.GONE);
        noSearchResultsAvailableView.setVisibility(View.GONE);

        if (show) {
            this.noYourMusicAvailableView.setVisibility(View.VISIBLE);
        } else {
            this.noYourMusicAvailableView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setNoSearchResultsVisible(boolean show) {
        // Unlike the two setters above, this one leaves the other empty-state views as they are.
        if (show) {
            this.noSearchResultsAvailableView.setVisibility(View.VISIBLE);
        } else {
            this.noSearchResultsAvailableView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTrackViewState(View view, TrackViewState state) {

    }

    @Override
    public void setMusicActionsListener(MusicActionsListener listener) {
        // This must be set before a track is used or back hides the sheet, since both call the
        // listener directly.
        this.actionsListener = listener;
    }

    /**
     * This view has no playback display of its own, so the playback callbacks leave it unchanged.
     */
    @Override
    public final void onPlaybackStarted() {

    }

    @Override
    public final void onPlaybackStopped() {

    }

    @Override
    public final void onProgressUpdated(int progress, int duration) {

    }

    @Override
    public final void clearSelection() {

    }

    @Override
    public void setMyAudioFiles(List<AudioInfo> audios) {}

}
