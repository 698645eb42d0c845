/*
 * Runs a bottom-sheet music picker made of a search box and a RecyclerView of sections fed by
 * FindMusicAdapter, with previews played through FindMusicPlayerController and a floating button
 * that stands in for the selected track. setUp wires the scroll, focus, editor and sheet-state
 * listeners. Each open() builds a fresh adapter and player controller, expands the sheet and
 * subscribes three Rx streams into openSubscriptions: visible positions, debounced search text and
 * floating-button fades. The overridden callbacks update row widgets and the floating button.
 * Using a track prepares its audio off the main thread, hides the sheet and passes the result to
 * the MusicActionsListener.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MusicSearchTrackingMetricsHelper;
import com.dalviza.melribex.metrics.events.music.MusicTrackUsedEvent;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Bottom-sheet music picker. Callers must run setUp once to bind views and create
 * sheetBehavior before any other method here. They then call open() each time the sheet is
 * opened.
 */
public class SelectMusicViewImpl extends SelectMusicView {

    /**
     * Filled by ButterKnife.bind(this) in setUp. Each is null before that, and every method that
     * touches them assumes setUp has run.
     */
    @Bind(R.id.cancel_music_tap_zone)                  View cancelMusicView;
    @Bind(R.id.back_music_tap_zone)                    View backMusicView;
    @Bind(R.id.collapse_music           )              ImageView collapseMusicView;
    @Bind(R.id.music_search)                           EditText musicSearchView;
    @Bind(R.id.music_holder)                           RecyclerView musicSectionsList;
    @Bind(R.id.selected_music_btn)                     View selectedMusicFloatingView;
    @Bind(R.id.use_track_pause)                        CircularProgressBar pauseSelectedTrack;
    @Bind(R.id.use_track_resume)                        ImageView resumeSelectedTrack;
    @Bind(R.id.loading_progress)                       View loadingProgress;
    @Bind(R.id.no_network)                             View noNetworkMessageView;
    @Bind(R.id.no_your_music_available)                View noYourMusicAvailableView;
    @Bind(R.id.no_search_results_available)            View noSearchResultsAvailableView;


    /**
     * Created in setUp; trackVisibleItems, isSelectedTrackStale and onTrackSelected all take the
     * on-screen range from it.
     */
    private                                       LinearLayoutManager                layoutManager;
    /**
     * Both position relays feed the floating-button check in open() and are pushed on every
     * scroll event.
     */
    private PublishRelay<Integer> firstVisiblePosition = PublishRelay.create();
    private PublishRelay<Integer> lastVisiblePosition = PublishRelay.create();
    /**
     * Assigned in setUp. isOpen and every path that closes the sheet go through it.
     */
    BottomSheetBehavior sheetBehavior;

    /**
     * Set by setMusicActionsListener. Closing paths call it without a null check, so it must be
     * set before the sheet can be closed.
     */
    MusicActionsListener actionsListener;
    /**
     * Kept so open() can hand the local tracks to each freshly created adapter.
     */
    private List<AudioInfo> audioFiles = new ArrayList<>();
    /**
     * Section and query from the last onItemSelected, which isSelectedTrackStale compares against
     * the selection's section. Both are null until the first onItemSelected.
     */
    private                                         String                             sectionName              , searchQuery;
    /**
     * A BehaviorRelay keeps the latest value for new subscribers; it is pushed from onStateChanged
     * with every new sheet state.
     */
    private                                  BehaviorRelay<Integer> sheetStateRelay  = BehaviorRelay.create();
    /**
     * Carries visibility requests from setFloatingMusicSelectBtnState; open() throttles and
     * de-duplicates them before fading the floating view in or out.
     */
    private PublishRelay<Boolean> floatingVisibilityRelay = PublishRelay.create();
    /**
     * What open() subscribes, ended by the next open() so each opening replaces the last.
     */
    private CompositeSubscription openSubscriptions = new CompositeSubscription();
    /**
     * Replaced on every open(). The constructor's instance, which also records an impression each
     * time a row attaches, serves only until the first open().
     */
    FindMusicAdapter adapter;
    /**
     * Also recreated in open(). Its mediaPlayer, subscription, track, source and index fields are
     * read and reset directly from this class.
     */
    private FindMusicPlayerController playerController;
    MusicApi musicApi;

    /**
     * Creates the first adapter, player controller and API client. Views are not bound yet, so
     * setUp must follow before any view is used.
     */
    public SelectMusicViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);

        adapter = new FindMusicAdapter(context, this) {
            @Override
            public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
                // Uses the holder's adapter position both to fetch the item and as the impression
                // index.
                Integer pos = holder.getAdapterPosition();
                MusicItem musicItem = adapter.getItem(pos);
                metricsHelper.addImpression(musicItem.track.getId(), pos);
            }
        };
        playerController = new FindMusicPlayerController(context, this);
        musicApi = new MusicApi(context);
    }

    /**
     * Read once per instance. onTrackUsed copies the track's offset into AudioInfo only when this
     * is true and uses 0 otherwise.
     */
    boolean offsetEnabled = ByteDanceABTest.getInstance().isSupportTrackOffset();

    @SuppressWarnings("unused")
    @OnClick({ R.id.cancel_music_tap_zone, R.id.back_music_tap_zone })
    public void cancelButtonClicked() {
        // While the adapter is active, cancel goes back to categories through handleBack instead of
        // closing the sheet.
        if (adapter.active) {
            handleBack();
        } else {
            // Clearing the selection first stops the preview and resets the row and floating
            // button before the sheet goes away.
            clearSelection();
            // open() leaves the sheet non-hideable, so it is made hideable again before it is
            // asked to hide.
            sheetBehavior.setHideable(true);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // Both listener actions are sent here, whereas handleBack's closing branch sends only
            // onPrimaryAction.
            actionsListener.onPrimaryAction();
            actionsListener.onSecondaryAction();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.collapse_music)
    public void collapseButtonClicked() {
        // The collapse icon behaves exactly like cancel, including going back to categories while
        // the adapter is active.
        cancelButtonClicked();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.use_track_pause)
    public void onFloatingBtnPauseClicked() {
        // Pauses the controller's player directly and ends its running subscription; mediaPlayer
        // must be non-null when this button is tapped.
        playerController.mediaPlayer.pause();
        if (playerController.subscription != null && !playerController.subscription.isUnsubscribed()) {
            playerController.subscription.unsubscribe();
        }
        // Swaps the floating controls so that resume shows in place of the progress ring.
        pauseSelectedTrack.setVisibility(View.GONE);
        resumeSelectedTrack.setVisibility(View.VISIBLE);

    }


    @SuppressWarnings("unused")
    @OnClick(R.id.use_track_resume)
    public void onFloatingBtnPlayClicked() {
        // Mirror of the pause handler: the controller resumes playback, then the floating controls
        // swap back.
        playerController.resume();
        pauseSelectedTrack.setVisibility(View.VISIBLE);
        resumeSelectedTrack.setVisibility(View.GONE);
    }

    @Override
    public boolean isOpen() {
        // Any state other than hidden counts as open, including dragging and settling.
        return sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    @Override
    public void setUp(boolean applyStatusBarPadding) {
        // Binding must come first: every listener below reads bound views. The padding argument is
        // not read.
        ButterKnife.bind(this);
        layoutManager = new MelribexLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        musicSectionsList.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes don't alter its own size, so it need not
        // relayout itself for them.
        musicSectionsList.setHasFixedSize(true);
        musicSectionsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll pushes both positions. open() drops repeats, and trackVisibleItems
                // logs impressions for the rows now on screen.
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                firstVisiblePosition.call(firstVisibleItem);
                lastVisiblePosition.call(lastVisibleItem);
                trackVisibleItems();
            }
        });

        musicSearchView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the search box expands the sheet. An empty box loads popular searches
                // rather than results.
                if (hasFocus) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    if (musicSearchView.getText().length() == 0) {
                        adapter.loadPopularSearches();
                    }
                }
            }
        });

        musicSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and Done both hide the keyboard, and the query runs only if the box still
                // has focus. Returning false leaves the event unconsumed, so the default IME
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
                    if (musicSearchView.hasFocus()) {
                        // Empty-state messages are cleared before each new request so a stale one
                        // isn't left over a new list.
                        setNoYourMusicVisible(false);
                        setNoNetworkVisible(false);
                        setNoSearchResultsVisible(false);
                        if (musicSearchView.getText().toString().length() == 0) {
                            adapter.loadPopularSearches();
                        } else {
                            adapter.search(musicSearchView.getText().toString());
                        }
                    }
                }
                return false;
            }
        });

        // BehaviorSheetBehavior.from needs this view's layout params to carry a
        // BottomSheetBehavior and throws otherwise.
        sheetBehavior = BottomSheetBehavior.from(this);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Every state is published first, and the collapse icon is hidden whatever the new
                // state is.
                sheetStateRelay.call(newState);
                collapseMusicView.setVisibility(View.GONE);
                // Once hidden, the keyboard is dismissed and clearSelection stops any preview.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
                    clearSelection();
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    collapseMusicView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
                    // Focus moves off the search box, so the text stream, whose handler acts only
                    // while the box has focus, stops starting searches.
                    musicSectionsList.requestFocus();
                }
            }
        });

        pauseSelectedTrack.setColorFilter(Color.WHITE);

        // The sheet starts hidden until open() expands it.
        sheetBehavior.setHideable(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.getPeekHeight();
        // With a peek height of 100000 px the collapsed position is clamped to the expanded one,
        // so a collapsed sheet still shows fully.
        sheetBehavior.setPeekHeight(100000);
    }

    @Override
    public void open() {

        // A new controller and adapter for each opening drop the previous selection and player
        // state. The adapter receives the stored local tracks before it is attached to the list.
        playerController = new FindMusicPlayerController(getContext(), this);
        adapter = new FindMusicAdapter(getContext(), this);
        adapter.init();
        adapter.setLocalTracks(audioFiles);
        musicSectionsList.setAdapter(adapter);
        musicSearchView.setText("");
        // Non-hideable while open, so a swipe can't hide the sheet; the close paths set it back to
        // hideable.
        sheetBehavior.setHideable(false);
        adapter.loadCategories();
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        setNoYourMusicVisible(false);
        setNoNetworkVisible(false);
        setNoSearchResultsVisible(false);

        // clear() unsubscribes the previous opening's streams but keeps the composite usable,
        // unlike unsubscribe().
        openSubscriptions.clear();
        // Both relays start with -1, which the filter drops, and each relay drops repeats on its
        // own. Scrolling that changes first from 3 to 4 and last from 9 to 10 therefore runs the
        // staleness check twice, and a scroll that changes neither runs it not at all.
        openSubscriptions.add(Observable.merge(
                firstVisiblePosition.startWith(-1).lift(OperatorDistinctUntilChanged.instance()),
                lastVisiblePosition.startWith(-1).lift(OperatorDistinctUntilChanged.instance()))
                .filter((p) -> ((int)p) >= 0)
                .compose(((RxBaseActivity) this.getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.create((e) ->
                        setFloatingMusicSelectBtnState(isSelectedTrackStale()))));

        // Text changes are collapsed to distinct strings and bound to the activity's DESTROY
        // event, or to the next open().
        openSubscriptions.add(RxTextView.textChanges(musicSearchView)
                .debounce(100, TimeUnit.MILLISECONDS)
                .map((t) -> t.toString())
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(((RxBaseActivity) this.getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create((query) -> {
                    // Acting only while the box has focus means the setText calls made from code
                    // while focus is elsewhere, such as in open() and
                    // setMusicViewTitleBarButtonState, don't start a search.
                    if (musicSearchView.hasFocus()) {
                        // Metrics restart for each new query, and the rows still on screen are
                        // counted again as impressions.
                        metricsHelper.reset();
                        trackVisibleItems();
                        setNoYourMusicVisible(false);
                        setNoNetworkVisible(false);
                        setNoSearchResultsVisible(false);
                        if (query.length() == 0) {
                            adapter.loadPopularSearches();
                        } else {
                            adapter.search(query);
                        }
                    }
                })));

        // throttleFirst passes the first request in each 300 ms window and drops the rest, and
        // then repeats are removed. For example, true, false, true within 300 ms yields only true.
        openSubscriptions.add(floatingVisibilityRelay
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(((RxBaseActivity) this.getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create(visible -> {
                    if (visible) {
                        AnimUtils.fadeIn(selectedMusicFloatingView, getContext(), R.anim.fade_in);
                    } else {
                        AnimUtils.fadeOut(selectedMusicFloatingView, getContext(), R.anim.fade_out);
                    }
                })));
    }

    @Override
    public boolean handleBack() {
        // Returns true only from the branch that releases the player, when the sheet is neither
        // collapsed, expanded nor settling; every other path returns false.
        setNoYourMusicVisible(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
        musicSectionsList.requestFocus();
        // While the adapter is active, back returns to the category list, restores the root title
        // bar and takes focus from the search box.
        if (adapter.active) {
            adapter.loadCategories();
            setMusicViewTitleBarButtonState(true);
            musicSearchView.clearFocus();
        } else {
            // A visible or settling sheet is cleared, made hideable and hidden, and only
            // onPrimaryAction is sent.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                    || sheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                clearSelection();
                sheetBehavior.setHideable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                actionsListener.onPrimaryAction();
            } else {
                // release the player outright
                if (playerController.subscription != null && !playerController.subscription.isUnsubscribed()) {
                    playerController.subscription.unsubscribe();
                }
                if (playerController.mediaPlayer != null) {
                    playerController.mediaPlayer.release();
                }
                playerController.mediaPlayer = null;
                playerController.track = null;
                // The adapter's selection is cleared here without the row and floating-button
                // reset that clearSelection() performs.
                adapter.clearSelection();
                return true;
            }
        }
        return false;
    }


    @Override
    public String getSearchText() {
        return musicSearchView.getText().toString();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNoNetworkVisible(boolean visible) {
        // Both this method and setNoYourMusicVisible hide the other two messages first, so at most
        // one of them shows. setNoSearchResultsVisible touches only its own view.
        noYourMusicAvailableView.setVisibility(GONE);
        noSearchResultsAvailableView.setVisibility(GONE);

        if (visible) {
            noNetworkMessageView.setVisibility(View.VISIBLE);
        } else {
            noNetworkMessageView.setVisibility(GONE);
        }
    }

    @Override
    public void setNoYourMusicVisible(boolean visible) {
        noNetworkMessageView.setVisibility(GONE);
        noSearchResultsAvailableView.setVisibility(GONE);

        if (visible) {
            noYourMusicAvailableView.setVisibility(View.VISIBLE);
        } else {
            noYourMusicAvailableView.setVisibility(GONE);
        }
    }

    @Override
    public void setNoSearchResultsVisible(boolean visible) {
        if (visible) {
            noSearchResultsAvailableView.setVisibility(View.VISIBLE);
        } else {
            noSearchResultsAvailableView.setVisibility(GONE);
        }
    }


    @Override
    public void onItemSelected(String section, String query, MusicItem.ItemType type, boolean isRootView) {
        metricsHelper.reset();
        // Focus goes to the list, except for the popular searches section and search-query items,
        // which leave focus where it is.
        if (!"Popular Searches".equals(section) && !MusicItem.ItemType.SEARCH_QUERY.equals(type)) {
            musicSectionsList.requestFocus();
        }
        // Picking a popular search term always dismisses the keyboard and moves focus to the list.
        if (MusicItem.ItemType.POPULAR_SEARCH_TERM.equals(type)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
            musicSectionsList.requestFocus();
        }
        this.sectionName = section;
        this.searchQuery = query;
        setMusicViewTitleBarButtonState(isRootView);
        // At the root the request is true; elsewhere the button shows only when the selected row
        // is stale. Either way, setFloatingMusicSelectBtnState also needs an existing selection.
        setFloatingMusicSelectBtnState(isRootView ? isRootView : isSelectedTrackStale());

    }



    @Override
    public void onTrackSelected(MusicTrack track, String source, int index) {
        // The preview is counted in metrics at the tapped index before any row is changed.
        metricsHelper.addPreview(track.getId(), index);
        musicSectionsList.requestFocus();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // Every track row on screen is reset to CLEAR before the selected row is marked
        // DOWNLOADING, so only that row shows progress. Off-screen rows keep whatever state they
        // had, since only findFirst to findLastVisible positions are visited.
        for (int i = first; i <= last; i++) {
            View view = layoutManager.findViewByPosition(i);
            MusicItem musicItem = adapter.getItem(i);
            if (musicItem != null) {
                if (musicItem.type.equals(MusicItem.ItemType.TRACK)) {
                    setTrackViewState(view, TrackViewState.CLEAR);
                }
            }
        }
        // The floating button is hidden while a new preview starts, since the selected row is on
        // screen.
        setFloatingMusicSelectBtnState(false);
        setTrackViewState(getSelectedTrackView(), TrackViewState.DOWNLOADING);
        playerController.play(track, source, index);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(musicSearchView.getWindowToken(), 0);
        musicSectionsList.requestFocus();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.use_track_button)
    public void onTrackFloatingButtonClicked() {
        // Uses the source and index the controller recorded when it last played, and always passes
        // featured as false.
        onTrackUsed(playerController.source, playerController.index, false);
    }

    @Override
    public void onTrackUsed(final String section, final int index, final boolean featured) {
        // The track is captured when this method is called. The loading message is set on the main
        // thread. On an io thread the pipeline sends the usage event, builds AudioInfo, reports
        // search metrics and prepares the audio. Back on the main thread it closes the sheet and
        // hands over the result.
        Observable.just(playerController.track)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<MusicTrack>() {
                    @Override
                    public void call(MusicTrack musicTrack) {
                        ((BaseActivity)getContext()).getLoadingDialog().setMessage2(getContext().getString(R.string.fg_string_download_music_message));
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<MusicTrack, AudioInfo>() {
                    @Override
                    public AudioInfo call(final MusicTrack track) {
                        new MusicTrackUsedEvent().setArtist(track.getArtistName()).setTitle(track.getTrackName())
                                .setIndex(index).setCategory(section).setFeatured(featured).send();
                        AudioInfo info = new AudioInfo();
                        if (offsetEnabled) {
                            // A track offset is kept only when the flag read at construction
                            // allows it; otherwise playback of the prepared clip starts at 0.
                            info.offset = track.getOffset();
                        } else {
                            info.offset = 0;
                        }
                        info.trackId = track.getId();
                        info.title = track.getTrackName();
                        info.albumName = track.getAlbumName();
                        info.artistName = track.getArtistName();
                        info.originalUri = track.getLongestAvailableClip();
                        // The source label depends only on whether the section equals the
                        // localized your-music title.
                        if (section.equals(getResources().getString(R.string.fg_feature_music_your_music))) {
                            info.source = "My Music";
                        } else {
                            info.source = "Find Music";
                        }
                        metricsHelper.setSelection(musicSearchView.getText().toString(), track, index);
                        // Search tracking is sent only for sections other than your-music. Its
                        // response is ignored, and its errors are passed to
                        // Crashlytics.logException.
                        if (!section.equals(getResources().getString(R.string.fg_feature_music_your_music))) {
                            musicApi.sendSearchTrackingEvent(metricsHelper.toJson())
                                    .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(jsonNode -> {
                                    }, Crashlytics::logException);
                        }
                        // Metrics are reset after the selection is reported, so the next search
                        // starts from empty.
                        metricsHelper.reset();
                        return PrepareAudioTask.prepare(info, info.originalUri);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(audioInfo -> {
                    // Success path: the selection is cleared and the sheet hidden before the
                    // listener receives the prepared audio.
                    clearSelection();
                    sheetBehavior.setHideable(true);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    actionsListener.onTrackSelected(audioInfo);
                }, e -> {
                    ((BaseActivity) getContext()).hideLoadingDialog();
                    Toasts.forResource(R.string.fg_string_music_not_found).show();
                    MetricsClient.logException(e);
                });

    }

    @Override
    public void clearSelection() {
        View v = getSelectedTrackView();
        // The row is set to PAUSED only when there is a selection and its row is laid out; the
        // controller and adapter are reset either way.
        if (!adapter.selectedTrack.isEmpty() && v != null)
            setTrackViewState(v, TrackViewState.PAUSED);
        setFloatingMusicSelectBtnState(false);
        // Stops playback before the adapter forgets the selection, because getSelectedTrackView
        // depends on that selection.
        playerController.stop();
        adapter.clearSelection();
    }

    @Override
    public void setTrackViewState(View v, TrackViewState state) {
        // A null view, meaning no selection or an off-screen row, is ignored.
        if (v != null) {
            View progress = ButterKnife.findById(v, R.id.track_download_progress);
            View pause = ButterKnife.findById(v, R.id.track_pause);
            View useButton = ButterKnife.findById(v, R.id.use_track_button);

            // Rows that lack any of the three widgets are left unchanged.
            if (progress != null && pause != null && useButton != null) {
                switch (state) {
                    // DOWNLOADING shows the progress spinner and the use button, with the pause
                    // ring hidden.
                    case DOWNLOADING:
                        progress.setVisibility(View.VISIBLE);
                        useButton.setVisibility(View.VISIBLE);
                        pause.setVisibility(View.GONE);
                        break;

                    case PLAYING:
                        progress.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        useButton.setVisibility(View.VISIBLE);
                        break;

                    // PAUSED and CLEAR look the same: all three widgets are hidden.
                    case PAUSED:
                    case CLEAR:
                        progress.setVisibility(View.GONE);
                        pause.setVisibility(View.GONE);
                        useButton.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public void onPlaybackStarted() {
        setTrackViewState(getSelectedTrackView(), TrackViewState.PLAYING);
    }

    @Override
    public void onProgressUpdated(int duration, int position) {
        View v = getSelectedTrackView();
        Log.d("Progress", duration + ", " + position);
        if (v != null) {
            CircularProgressBar handle = (CircularProgressBar) v.findViewById(R.id.track_pause);
            if (handle != null) {
                // Integer percentage: duration 30000 and position 7500 give 100*7500/30000 = 25.
                handle.setValue(100 * position / duration);
            }
        }
        if (pauseSelectedTrack == null) {
            Log.d("Progress", "Floating button is null");
        } else if (pauseSelectedTrack.getVisibility() == VISIBLE) {
            pauseSelectedTrack.setValue(100 * position / duration);
        }
    }

    @Override
    public void onPlaybackStopped() {
        View v = getSelectedTrackView();
        if (v != null) {
            CircularProgressBar handle = (CircularProgressBar) v.findViewById(R.id.track_pause);
            if (handle != null) {
                handle.setValue(0);
                // invalidate forces a redraw at zero now rather than at the next progress update.
                handle.invalidate();
            }
        }
        if (pauseSelectedTrack == null) {
            Log.d("Progress", "Floating button is null when resetting");
        } else if (pauseSelectedTrack.getVisibility() == VISIBLE) {
            pauseSelectedTrack.setValue(0);
            pauseSelectedTrack.invalidate();
        }
    }

    private void setMusicViewTitleBarButtonState(boolean isRootView) {
        // Away from the root, the search text is cleared, cancel is shown and back is hidden; at
        // the root this is reversed and the text is kept.
        if (!isRootView) {
            musicSearchView.setText("");
            cancelMusicView.setVisibility(View.VISIBLE);
            backMusicView.setVisibility(View.INVISIBLE);
        } else {
            cancelMusicView.setVisibility(View.INVISIBLE);
            backMusicView.setVisibility(View.VISIBLE);
        }
    }

    private View getSelectedTrackView() {
        // Null when nothing is selected or the selected row isn't laid out, because
        // findViewByPosition returns null for rows off screen.
        return adapter.selectedTrack.isEmpty() ? null : layoutManager.findViewByPosition(adapter.selectedTrack.index);
    }

    /**
     * Stale means the selected row isn't what the user is looking at. That holds when the section
     * differs, when a Search section has a different query from the selection section's title, or
     * when the index is outside the visible range. For example, rows 3–9 visible with selection
     * index 12 in the same section gives 12 > 9, which is true. sectionName and searchQuery must
     * be set whenever a selection exists.
     */
    boolean isSelectedTrackStale() {
        if (adapter.hasSelection()) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            FindMusicAdapter.SelectedTrackInfo info = adapter.selectedTrack;
            String selectedSectionName = (info.section == null ? null : info.section.sectionId);
            String selectedSearchQuery = adapter.selectedTrack.section == null ? null : adapter.selectedTrack.section.title;
            int selectedIndex = adapter.selectedTrack.index;

            return (sectionName.equals("Search") && !searchQuery.equals(selectedSearchQuery))
                    || (!sectionName.equals(selectedSectionName))
                    || ((selectedIndex < first) || (selectedIndex > last));
        }
        return false;
    }

    void setFloatingMusicSelectBtnState(boolean visible) {
        // The fade-in is requested only when the view isn't already visible, but the thumbnail and
        // the play/pause controls are refreshed on every call.
        if (adapter.hasSelection() && visible) {
            if (selectedMusicFloatingView.getVisibility() != View.VISIBLE) {
                floatingVisibilityRelay.call(true);
            }

            Uri thumbnailUrl = null;
            if (playerController.track != null) {
                thumbnailUrl = playerController.track.getThumbnailUrl();
            }
            ImageView thumbImg = ButterKnife.findById(selectedMusicFloatingView, R.id.selected_track_thumb);
            // A null thumbnail URI, when the controller has no track, shows the placeholder
            // colour; the left corners are rounded by 10.
            GlideApp.with(getContext())
                    .load(thumbnailUrl)
                    .withPlaceholderId(R.color.fg_color_placeholder)
                    .withErrorId(R.color.fg_color_placeholder)
                    .withFallbackId(R.color.fg_color_placeholder)
                    .withTransformation(new RoundedCornerTransformation(getContext(), 10, RoundedCornerTransformation.CornerType.LEFT))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbImg);
            // Exactly one of pause and resume shows, matching whether the controller is playing.
            ViewUtil.setVisible(pauseSelectedTrack, playerController.isPlaying());
            ViewUtil.setVisible(resumeSelectedTrack, !playerController.isPlaying());
        } else {
            // The fade-out is requested only when the view is visible, so repeated hide calls send
            // nothing.
            if (selectedMusicFloatingView.getVisibility() == View.VISIBLE) {
                    floatingVisibilityRelay.call(false);
            }
        }
    }

    @Override
    public void setMyAudioFiles(List<AudioInfo> files) {
        // The files are copied into audioFiles for later open() calls, while the live adapter gets
        // the caller's own list.
        audioFiles.clear();
        audioFiles.addAll(files);
        if (adapter != null) {
            adapter.setLocalTracks(files);
        }
    }

    @Override
    public void setMusicActionsListener(MusicActionsListener listener) {
        actionsListener = listener;
    }

    /**
     * Collects impressions, previews and the final selection. It is reset on each new query or
     * item and after a track is used.
     */
    MusicSearchTrackingMetricsHelper metricsHelper = new MusicSearchTrackingMetricsHelper();
    /**
     * Each call reports every visible TRACK row again, so a row that stays on screen across
     * scrolls is reported more than once.
     */
    void trackVisibleItems() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            MusicItem musicItem = adapter.getItem(i);
            if (musicItem != null) {
                if (musicItem.type.equals(MusicItem.ItemType.TRACK)) {
                    metricsHelper.addImpression(musicItem.track.getId(), i);
                }
            }
        }
    }
}
