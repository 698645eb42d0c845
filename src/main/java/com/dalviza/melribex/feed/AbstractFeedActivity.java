package com.dalviza.melribex.feed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.feed.v2.MelribexDetailViewV2;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.player.MutablePlayerControl;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Lists;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.FeedRecyclerViewPager;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.squareup.sqlbrite.QueryObservable;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;
import rx.Subscription;

// Abstractly this is a dataset that can lazy fetch & paginate on scroll (e.g.
// past swipes) that can request an explicit reload (e.g. pull to refresh).
public abstract class AbstractFeedActivity extends RxBaseActivity {
    public static final String INITIAL_CURSOR_EXTRA = ActivityConstants.extraName("INITIAL_CURSOR");
    public static final String INITIAL_POSITION_EXTRA = ActivityConstants.extraName("INITIAL_POSITION");

    public static final String MELRIBEX_EXTRA = ActivityConstants.extraName("MELRIBEX");
    public static final String MELRIBEX_ID_EXTRA = ActivityConstants.extraName("MELRIBEX_ID");
    public static final String SHARE_SHEET_PROMPT_EXTRA = ActivityConstants.extraName("SHARE_SHEET_PROMPT");
    public static final String FORCE_RELOAD_EXTRA = ActivityConstants.extraName("FORCE_RELOAD");

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected FeedRecyclerViewPager feedPager;
    protected PaginatedData<Melribex> paginatedData;
    protected AbstractFeedAdapter adapter;
    protected Subscription subscription;
    protected MelribexApi melribexApi;

    String targetMelribexId;
    String sharePrompt; // Nullable

    boolean forceReload;
    int initialCount = -1;      // How many results were returned on the first fetch, used to discriminate "No results ever" vs "Run out of results"

    MelribexDetailViewV2 currentDetailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);

        final Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);

        final ApiCursor initialCursor = (ApiCursor) extras.getParcelable(INITIAL_CURSOR_EXTRA);

        final int initialPosition = extras.getInt(INITIAL_POSITION_EXTRA, 0);

        final Melribex targetMelribex = extras.getParcelable(MELRIBEX_EXTRA);
        final String targetMelribexId = extras.getString(MELRIBEX_ID_EXTRA, null);
        // A parcelled Melribex's id takes precedence over the plain id extra; if neither is given
        // the target stays null.
        this.targetMelribexId = Optional.ofNullable(targetMelribex)
                .map(f -> f.getId())
                .orElse(targetMelribexId);
        // The share prompt is kept only when there is a target to share, so a prompt without a
        // target is dropped.
        this.sharePrompt = this.targetMelribexId != null ? extras.getString(SHARE_SHEET_PROMPT_EXTRA, null) : null;
        this.forceReload = extras.getBoolean(FORCE_RELOAD_EXTRA, false);

        this.paginatedData = new PaginatedData<>(new CursorListAdapter<>(MelribexDao.payloadMapper));
        // The cursor may be null on a fresh launch; after a restore it is the one saved in
        // onSaveInstanceState under the same key.
        this.paginatedData.setCursor(initialCursor);

        melribexApi = new MelribexApi(this);

        swipeRefreshLayout = new SwipeRefreshLayout(this);
        swipeRefreshLayout.setKeepScreenOn(true);
        swipeRefreshLayout.setEnabled(isRefreshEnabled());
        swipeRefreshLayout.setLayoutParams(LayoutParamsBuilder.newParams()
                .width(ViewGroup.LayoutParams.MATCH_PARENT).height(ViewGroup.LayoutParams.MATCH_PARENT).params);

        feedPager = new FeedRecyclerViewPager(this);
        feedPager.setLayoutParams(LayoutParamsBuilder.newParams()
                .width(ViewGroup.LayoutParams.MATCH_PARENT).height(ViewGroup.LayoutParams.MATCH_PARENT).params);
        swipeRefreshLayout.addView(feedPager);

        setContentView(swipeRefreshLayout);

        adapter = new FeedAdapter(feedPager);
        final LinearLayoutManager layoutManager = new MelribexLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedPager.setItemAnimator(null);        // Disable any insert/remove animations.
        feedPager.setAdapter(this.adapter);
        feedPager.setLayoutManager(layoutManager);
        feedPager.setSinglePageFling(true);     // Don't do multi page flings
        // The initial position is also the one saved in onSaveInstanceState, so a restore lands
        // back on the same page.
        feedPager.scrollToPosition(initialPosition);

        // This runs after the adapter and layout manager are attached, because setData reads the
        // pager's current position and its layout manager.
        adapter.setData(paginatedData); // This initializes the data from the cursor from constructor

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Whether pulling the feed down reloads it; a subclass may turn this off.
     */
    public boolean isRefreshEnabled() {
        return true;
    }

    // Reminder: Don't blindly override me, call super.
    protected boolean needsReload() {
        // onPause stores the visible item's id in targetMelribexId, so any resume after a pause
        // with a visible item also reloads.
        return forceReload || Strings.isNotEmpty(targetMelribexId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        OnlyOnePlayerPlayingHelper.resume();

        // A new coordinator is built on every resume, and onPause unsubscribes it.
        PaginatedDataViewCoordinator<Melribex> coordinator =
                new PaginatedDataViewCoordinator<>("FG/" + this.getClass().getSimpleName(), this.paginatedData)
                        .bindSwipeRefresh(this.swipeRefreshLayout)
                        .bindRecyclerView(this.feedPager);
        // Emit new pages (paginatedData) into the rx stream as we fetch them.
        coordinator.pageLoader = p -> loadPage(p);
        // Pass through for any sideeffects
        coordinator.setFirstPageAction(p -> onPageLoaded(p));
        coordinator.setPageAction(p -> onMorePageLoaded(p));
        coordinator.setCacheQuery(createQuery());
        // Terminally handle the event
        coordinator.dataConsumer = data -> {
            // Only the first delivery sets initialCount; -1 means nothing has arrived yet.
            if (initialCount == -1) {
                initialCount = data.size();
            }

            // An empty feed that is not loading (no refresh spinning) closes the screen. The toast
            // shows only if the first delivery was also empty; a feed that had items and later ran
            // out closes silently.
            if (data.hasNoData() && !swipeRefreshLayout.isRefreshing()) {
                if (initialCount <= 0) {
                    Log.w("FG/AbstractFeedActivity", "The feed " + this.getClass().getSimpleName() + " never had any data!");
                    Toasts.forResource(R.string.fg_string_this_feed_is_empty).show();
                }

                this.finish();
                return;
            }

            // The data is set before scrolling so the target position exists in the adapter.
            this.adapter.setData(data);

            // Scroll to the requested melribex and, if asked for, open the share sheet for it
            if (targetMelribexId != null && !data.hasNoData()) {
                // A -1 result keeps targetMelribexId, so a later page can still match it.
                int position = getPositionInFeed(targetMelribexId, data);
                if (position >= 0) {
                    this.feedPager.scrollToPosition(position);

                    Melribex targetMelribex = data.data.get(position);
                    if (sharePrompt != null && targetMelribex != null) {
                        new ShareAttemptedEvent()
                            .withMelribex(targetMelribex)
                            .withLocation(ShareAttemptedEvent.Location.CreationFlow)
                            .send();

                        // Views created while a prompt is pending have autoPlay off; the callback
                        // below turns it back on and starts the latest view.
                        MelribexShareHelper melribexShare = new MelribexShareHelper(this, sharePrompt);
                        melribexShare.setMelribex(targetMelribex);
                        melribexShare.showShareDialog(Optional.of(dialog -> {
                            if (currentDetailView != null) {
                                MutablePlayerControl pc = currentDetailView.video.player.playerControl;
                                pc.playWhenReady = true;
                                pc.start();
                            }
                        }), null);

                        // These are cleared so later data changes do not reopen the share sheet or
                        // force another reload.
                        sharePrompt = null;
                        this.targetMelribexId = null;
                        forceReload = false;
                    }
                    // The target is consumed once it is found, even when there is no share prompt.
                    this.targetMelribexId = null;
                }
            }
        };
        // The subscription is kept so onPause can cancel it.
        this.subscription = coordinator.subscribe(needsReload());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This remembers the visible item so the next resume reloads and scrolls back to it. A
        // position of -1 or one past the loaded data gives null.
        targetMelribexId = Optional.ofNullable(feedPager.getCurrentPosition())
                .filter(pos -> pos >= 0)
                .filter(pos -> pos < paginatedData.size())
                .map(pos -> paginatedData.data.get(pos))
                .map(f -> f.getId())
                .orElse(null);

        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }

        OnlyOnePlayerPlayingHelper.pause();
    }

    @Override
    protected void onDestroy() {
        // Any open share dialog is dismissed before the activity is torn down.
        ShareMelribexDialog.dismissDialog();

        super.onDestroy();

        // Ensure that this gets unsubscribed when we're destroyed and our activity lifecycle's dead.
        this.paginatedData.setDataFromQuery((SqlBrite.Query) null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(INITIAL_CURSOR_EXTRA, this.paginatedData.cursor);
        // The restored value is read back as INITIAL_POSITION_EXTRA in onCreate.
        outState.putInt(INITIAL_POSITION_EXTRA, feedPager.getCurrentPosition());

    }

    public final MelribexApi getMelribexApi() {
        return this.melribexApi;
    }

    /**
     * This is a linear scan over the loaded items. It returns -1 when the id is not among them.
     */
    public int getPositionInFeed(@Nonnull String id, PaginatedData<Melribex> paginatedData) {
        Log.w("FG/AbstractFeedActivity", "Using slow getPositionInFeed method, consider overriding");
        // This is not very performant on large lists
        return Lists.findWithIndex(paginatedData.data, f -> f.getId().equals(id))
                .map(pair -> pair.first)
                .orElse(-1);
    }

    // A request for data in a feed that should always deliver new paginated data
    public abstract Observable<Page<List<Melribex>>> loadPage(String cursor);

    // A callback for whenever a page of data is loaded
    public abstract void onPageLoaded(Page<List<Melribex>> page);

    // A callback for whenever a further page of data is loaded
    public abstract void onMorePageLoaded(Page<List<Melribex>> page);

    // The query that backs the feed data
    public abstract QueryObservable createQuery();

    private class FeedAdapter extends AbstractFeedAdapter {
        public FeedAdapter(FeedRecyclerViewPager feedPager) {
            super(feedPager);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each newly created view replaces currentDetailView, so only the most recent one is
            // restarted after sharing.
            currentDetailView = new MelribexDetailViewV2(AbstractFeedActivity.this);
            if (sharePrompt != null) {
                // The share callback in onDataChanged re-enables autoPlay and starts playback.
                currentDetailView.video.player.playerControl.playWhenReady = false;
            }

            return new BasicViewHolder<>(currentDetailView);
        }
    }
}
