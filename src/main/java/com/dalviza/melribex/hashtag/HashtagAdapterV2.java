/*
 * Runs a staggered two-column grid of melribex previews for a hashtag screen, backed by a
 * paginated list that may be null or empty. An empty list gives a single full-width placeholder
 * that shows a loading or no-content style. Otherwise each item is a preview whose click opens the
 * detail screen and sends metrics, and whose medal icon is set by position when trophies are on.
 * getPreloadItems also prefetches each cover asset into Glide's disk cache, and
 * SpacesItemDecoration adds the gaps between columns and rows.
 */
package com.dalviza.melribex.hashtag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.feed.v2.MelribexDetailActivityV2;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.profile.NoFlipagramsView;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.subjects.PublishSubject;

/**
 * Adapter for the hashtag grid, which also acts as Glide's preload model and size provider, with
 * String URLs as the models.
 */
public class HashtagAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ListPreloader.PreloadModelProvider<String>, ListPreloader.PreloadSizeProvider<String> {

    /**
     * Paginated result list, null until data is set; getFlipagrams reads it as empty while it is
     * null.
     */
    PaginatedData<Melribex> flipagrams;
    HashTag hashTag;
    /**
     * Together with a non-null hashTag, picks the no-content style for the placeholder; otherwise
     * the placeholder shows the loading style.
     */
    boolean loaded = false;
    private boolean showTrophies = false;
    VisibleData visibleData = VisibleData.POPULAR;
    /**
     * A PublishSubject, so a subscriber gets only the values emitted after it subscribes.
     */
    private PublishSubject<VisibleData> visibleDataSubject = PublishSubject.create();
    /**
     * Width of one column in pixels, used to choose the cover asset size when preloading; for
     * example a 1080 px screen with 2 columns gives 540.
     */
    private int viewportWidth = 0;
    final Context context;
    RecyclerView recyclerView;
    boolean pendingRefresh = false;
    /**
     * Set by the screen once the first items have been drawn, so that it redraws for them only once.
     */
    boolean contentShown = false;
    /**
     * Number of grid columns; the per-column widths for viewportWidth and the previews are derived
     * from it.
     */
    int columnCount = 2;

    public HashtagAdapterV2(Context context, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        // The context must be an Activity or this cast throws; viewportWidth is computed once
        // here, so a later change to columnCount does not update it.
        this.viewportWidth = Views.getScreenWidth((Activity) context) / columnCount;
        if (this.visibleData != VisibleData.POPULAR) {
            StaggeredFeedGridImpressionMetricsHelper.getInstance().finishImpressions("Popular");
            this.visibleData = VisibleData.POPULAR;
            Log.d("FG/HashTagAdapter", "Don't update header notifyItemRangeChanged: 1 to " + getItemCount());
            notifyItemRangeChanged(0, getItemCount());
            this.visibleDataSubject.onNext(VisibleData.POPULAR);
        }
    }

    @Override
    public int getItemCount() {
        // Never returns 0: an empty list still counts one item, the placeholder.
        return getFlipagrams().isEmpty() ? 1 : getFlipagrams().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty: 1 for every position when there is
        // data, 2 for the lone placeholder.
        return !getFlipagrams().isEmpty() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            MelribexPreviewView previewView = new MelribexPreviewView(this.context);
            previewView.setDefaultViewWidth(getScreenWidth() / this.columnCount);
            holder = new BasicViewHolder<>(previewView);
        } else {
            NoFlipagramsView noFlipagramsView = new NoFlipagramsView(this.context);
            holder = new BasicViewHolder<>(noFlipagramsView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            Melribex melribex = getFlipagrams().get(position);
            MelribexPreviewView previewView = ((BasicViewHolder<MelribexPreviewView>) holder).view;
            previewView.setDefaultViewWidth(getScreenWidth() / this.columnCount);
            // The click handler re-reads the current list when clicked and only acts if the bound
            // position is still in range, because the data may have been replaced after binding.
            // It sends the impression event, opens the detail screen with a transition on the
            // cover image, and then sends the click event with the melribex id.
            previewView.setMelribex(melribex, v -> {
                PaginatedData<Melribex> flipagrams = this.flipagrams;
                if (position >= 0 && position < flipagrams.size()) {
                    StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
                    MelribexDetailActivityV2.startWithTransition(this.context, melribex, previewView.coverImage);
                    MelribexClickEvent event = new MelribexClickEvent();
                    event.melribexId = melribex.getId();
                    event.send();
                }
            });
            // The first three positions get a trophy medal
            if (this.showTrophies) {
                // Recycled views may still carry a medal, so every branch resets it. Only
                // positions 0 to 2 show one. When trophies are off, the medal is hidden.
                switch (position) {
                    case 0:
                        previewView.setMedalIconVisible(false);
                        previewView.setMedalIconVisible(true);
                        previewView.setMedalIcon(R.drawable.fg_icon_trophy_1st);
                        break;
                    case 1:
                        previewView.setMedalIconVisible(false);
                        previewView.setMedalIconVisible(true);
                        previewView.setMedalIcon(R.drawable.fg_icon_trophy_2nd);
                        break;
                    case 2:
                        previewView.setMedalIconVisible(false);
                        previewView.setMedalIconVisible(true);
                        previewView.setMedalIcon(R.drawable.fg_icon_trophy_3rd);
                        break;
                    case 3:
                        previewView.setMedalIconVisible(false);
                        previewView.setMedalIconVisible(false);
                        break;
                    default:
                        previewView.setMedalIconVisible(false);
                        previewView.setMedalIconVisible(false);
                        break;
                }
            } else {
                // With trophies off, every position has its medal hidden, including any that a
                // recycled view still carries.
                previewView.setMedalIconVisible(false);
            }
        } else {
            BasicViewHolder<NoFlipagramsView> viewHolder = (BasicViewHolder<NoFlipagramsView>) holder;
            View view = viewHolder.view;
            // The placeholder fills the width and wraps its height.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full span stretches the placeholder across all columns instead of a single one.
            params.setFullSpan(true);
            view.setLayoutParams(params);
            // For example, when loading has finished but hashTag is still null, the placeholder
            // keeps the loading style.
            NoFlipagramsView.NoFlipagramsStyle noFlipagramsViewStyle = (loaded && this.hashTag != null) ? NoFlipagramsView.NoFlipagramsStyle.NO_FLIPAGRAMS : NoFlipagramsView.NoFlipagramsStyle.LOADING;
            viewHolder.view.setStyle(noFlipagramsViewStyle);
        }
    }

    /**
     * Reads the current display width in pixels on each call; this also needs an Activity context.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public final int[] getPreloadSize(String item, int adapterPosition, int perItemPosition) {
        return null;
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(String item) {
        return null;
    }

    @Override
    public final List<String> getPreloadItems(int position) {
        // A position outside the list (the placeholder's included) yields no preload items.
        // Otherwise the asset sized for viewportWidth is fetched into Glide's disk cache as source
        // data, and the melribex URL is returned as the model.
        List<String> items;
        if (position < 0 || position >= getFlipagrams().size()) {
            items = new ArrayList<>(0);
        } else {
            Melribex melribex = flipagrams.data.get(position);
            if (melribex != null) {
                // The cover asset is chosen for the column width; when none matches, nothing is
                // prefetched but the URL is still returned as the model.
                Asset asset = Flipagrams.getCoverAsset(melribex, this.viewportWidth);
                if (asset != null) {
                    Glide.with(context)
                            .load(asset.getUrl())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                            .preload();
                }
            }
            items = Collections.singletonList(melribex.getUrl().toString());
        }
        return items;
    }

    private List<Melribex> getFlipagrams() {
        // Null data is treated as an empty list, so only the placeholder shows before the first
        // page arrives.
        return this.flipagrams != null ? this.flipagrams.data : Flipagrams.EMPTY_LIST;
    }

    /**
     * The two orderings the screen can show, with POPULAR as the default.
     */
    public enum VisibleData {
        POPULAR,
        RECENT
    }

    /**
     * Rebinds only when the value actually changes, and only the first four positions, which cover
     * the three medal positions and the one after them.
     */
    public final void setShowTrophies(boolean showTrophies) {
        if (this.showTrophies != showTrophies) {
            this.showTrophies = showTrophies;
            notifyItemRangeChanged(0, 4);
        }
    }

    /**
     * Puts spacing below every item and to the right of every column but the last. For example,
     * with spanCount 2 and spacing 8, column 0 gets right 8, column 1 gets right 0, and both get
     * bottom 8. Items must carry StaggeredGridLayoutManager layout params or the cast throws.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public SpacesItemDecoration(int space, int spanCount) {
            this.spacing = space;
            this.spanCount = spanCount;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = this.spacing;
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (lp.getSpanIndex() < this.spanCount - 1) {
                outRect.left = 0;
                outRect.right = this.spacing;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
            outRect.bottom = this.spacing;
        }
    }
}
