/*
 * Backs a staggered grid of melribex previews in a RecyclerView, and shows a single full-span
 * placeholder item while the list is empty. replaceFlipagrams and resetFeed swap the contents of
 * the shared list and refresh the grid. The feed context built in the constructor looks ids up in
 * that same list, so detail screens see its current contents. setLoading tracks the load state,
 * which picks the placeholder style, and records the furthest visible position for impression
 * metrics. The adapter also supplies Glide preload models, prefetching covers, and video URIs for
 * the preloading base adapter.
 */
package com.dalviza.melribex.feed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.PreloadVideoBaseAdapter;
import com.dalviza.melribex.view.profile.NoFlipagramsView;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AggreagateFeedAdapter extends PreloadVideoBaseAdapter
    implements ListPreloader.PreloadModelProvider, ListPreloader.PreloadSizeProvider {

    /**
     * Built once in the constructor; findPosition searches the live list, so ids resolve against
     * whatever replaceFlipagrams last stored.
     */
    final FeedContext feedContext;
    final Context context;
    /**
     * Column count; it must be set above zero before views are created or preloads run, since cell
     * width is screenWidth divided by it, and it also sizes the array of last-visible positions.
     */
    public int spanCount;
    private int screenWidth = 0;
    private RecyclerView recyclerView;

    /**
     * Copied onto each melribex in replaceFlipagrams; set it before that call, since items already
     * stored keep the old value.
     */
    public String source;

    /**
     * Shared by binding, by the feed context's lookups and by the relay, which receives this same
     * list object; it is changed in place, not reassigned, so those references stay current.
     */
    List<Melribex> flipagrams = new ArrayList<>();

    /**
     * Last state passed to setLoading; resetFeed clears it, and onBindViewHolder reads it to pick
     * the placeholder style.
     */
    private boolean loading = false;

    /**
     * Set once, by the first setLoading call that leaves the state unchanged while items exist;
     * its only effect is one extra refresh.
     */
    private boolean preloaded = false;

    public AggreagateFeedAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // Casts the context to Activity, so the adapter must be created with an Activity context.
        screenWidth = Views.getScreenWidth((Activity) context);
        feedContext = new StaggeredGridFeedContext(recyclerView) {
            @Override
            public final int findPosition(String melribexId) {
                return Flipagrams.indexOfId(flipagrams, melribexId);
            }
        };
    }

    /**
     * Subscribers to the relay are notified before each melribex's source is set by the loop
     * below.
     */
    public final void replaceFlipagrams(PaginatedData<Melribex> newData) {
        // Old items are dropped first, so a new page replaces the list rather than appending to
        // it.
        flipagrams.clear();

        flipagrams.addAll(newData.data);
        feedContext.getFlipagramsRelay().call(flipagrams);

        for (final Melribex f : flipagrams)
            if (f != null)
                f.setSource(source);

        notifyDataSetChanged();
    }

    public final void resetFeed() {
        loading = false;
        flipagrams.clear();
        notifyDataSetChanged();
    }

    public final void setLoading(boolean loading) {
        // A change in loading state triggers a refresh only when items exist.
        if (this.loading != loading) {
            if (!flipagrams.isEmpty()) {
                notifyDataSetChanged();
            }
        } else if (!preloaded && flipagrams != null && flipagrams.size() > 0) {
            preloaded = true;
            notifyDataSetChanged();
        }

        if (recyclerView != null) {
            // Assumes the RecyclerView uses a MelribexStaggeredGridLayoutManager; the array
            // receives one last-visible position per span.
            int[] spans = ((MelribexStaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(new int[spanCount]);
            // Keeps the largest position across spans; e.g. spans {7, 9} record 9.
            int pos = spans[0];
            for (int span : spans) {
                pos = Math.max(pos, span);
            }
            StaggeredFeedGridImpressionMetricsHelper.getInstance().recordPosition(pos);
        }
        // Stored last, so the comparisons above see the previous value.
        this.loading = loading;
    }

    @Override
    public final int getItemCount() {
        // An empty list still reports one item so the placeholder can render; e.g. 0 items gives
        // 1, and 5 items give 5.
        return flipagrams.size() == 0 ? 1 : flipagrams.size();
    }

    /**
     * Type 2 is the placeholder and type 1 a melribex; the type depends only on emptiness, not
     * position.
     */
    @Override
    public final int getItemViewType(int position) {
        return flipagrams.isEmpty() ? 2 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            MelribexPreviewView view = new MelribexPreviewView(context);
            view.setTrackingGlobals(MetricsGlobals.getCurrentGlobals());
            // Default cell width is an even share of the screen; e.g. 1080 px over 2 spans gives
            // 540.
            view.setDefaultViewWidth(screenWidth / spanCount);
            return new BasicViewHolder(view);
        } else {
            NoFlipagramsView view = new NoFlipagramsView(context);
            return new BasicViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BasicViewHolder<View> vh = (BasicViewHolder<View>) holder;
        // The base adapter's bind runs first for every position, the placeholder included.
        super.onBindViewHolder(vh, position);
        if (getItemViewType(position) == 1) {
            final Melribex fg = flipagrams.get(position);
            final MelribexPreviewView view = (MelribexPreviewView) vh.view;
            // Position and melribex are captured at bind time. The size check skips clicks when
            // the list has since shrunk, for example after resetFeed.
            view.setMelribex(fg, v -> {
                if (position < flipagrams.size()) {
                    StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
                    MelribexClickEvent event = new MelribexClickEvent();
                    event.melribexId = fg.getId();
                    event.clickSource = fg.getSource();
                    event.send();
                    // Casts the context to RxBaseFeedActivity, which opens the detail screen with
                    // this feed context and the preview's cover image as the poster.
                    RxBaseFeedActivity activity = (RxBaseFeedActivity) context;
                    MelribexDetailStartOptions options = new MelribexDetailStartOptions(feedContext);
                    options.posterAsset = view.coverImage;
                    activity.showDetailAt(fg, options, 0L);
                }
            });
            // The first three grid positions get the 1st, 2nd and 3rd trophy icons; every later
            // position hides the medal, which also clears it on recycled views.
            switch (position) {
                case 0:
                    view.setMedalIconVisible(true);
                    view.setMedalIcon(R.drawable.fg_icon_trophy_1st);
                    break;
                case 1:
                    view.setMedalIconVisible(true);
                    view.setMedalIcon(R.drawable.fg_icon_trophy_2nd);
                    break;
                case 2:
                    view.setMedalIconVisible(true);
                    view.setMedalIcon(R.drawable.fg_icon_trophy_3rd);
                    break;
                default:
                    view.setMedalIconVisible(false);
                    break;
            }
        } else {
            NoFlipagramsView sfv = (NoFlipagramsView) vh.view;
            sfv.setGravity(Gravity.CENTER);
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT);
            // Full span stretches the placeholder across all columns instead of one.
            params.setFullSpan(true);
            sfv.setLayoutParams(params);
            NoFlipagramsView.NoFlipagramsStyle style = !loading ? NoFlipagramsView.NoFlipagramsStyle.LOADING : NoFlipagramsView.NoFlipagramsStyle.NO_FLIPAGRAMS;
            sfv.setStyle(style);
        }
    }

    @NonNull
    @Override
    public final List<String> getPreloadItems(int position) {
        List<String> list;
        // Negative positions yield an empty model list.
        if (position < 0) {
            list = new ArrayList<>(0);
        } else {
            Melribex melribex = flipagrams.get(position);
            if (melribex != null) {
                // As a side effect, the cover, sized to one column's width, is prefetched as a
                // bitmap through Glide, separately from the returned model.
                Asset poster = Flipagrams.getCoverAsset(melribex, screenWidth / spanCount);
                if (poster != null) {
                    GlideApp.with(context)
                            .asBitmap()
                            .load(poster.getUrl())
                            .preload();
                }
            }
            // The model is the melribex's own URL string, or nothing when the slot is null.
            list = melribex != null ? Collections.singletonList(melribex.getUrl().toString()) : new ArrayList<>(0);
        }
        return list;
    }


    @Nullable
    @Override
    public final int[] getPreloadSize(Object item, int adapterPosition, int perItemPosition) {
        // No size and no request builder are supplied here; the cover prefetch happens in
        // getPreloadItems instead.
        return new int[0];
    }

    @Nullable
    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        return null;
    }

    /**
     * Returns null for the placeholder type or when the melribex has no video asset or URL.
     */
    @Override
    public final Uri getVideoUri(int position) {
        return Optional.ofNullable(flipagrams.get(position))
                .filter(f -> getItemViewType(position) == 1)
                .map(Flipagrams::getVideoAsset)
                .map(Asset::getUrl)
                .orElse(null);
    }
}
