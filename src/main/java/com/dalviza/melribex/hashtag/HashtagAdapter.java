/*
 * Drives a hashtag's grid from one list of melribex items: setData replaces the list, and
 * PrependMelribexConsumer inserts items at its front. When the list is empty the adapter reports a
 * single full-width placeholder row; otherwise every row is a preview, and rows 0 to 3 get their
 * label and trophy from their position and from whether the hashtag carries its own melribex. A
 * click on a preview opens the detail screen through a feed context that looks up positions in
 * this same list. The preload methods fetch cover images ahead of time by position.
 */
package com.dalviza.melribex.hashtag;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.feed.FeedContext;
import com.dalviza.melribex.feed.MelribexDetailStartOptions;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.feed.StaggeredGridFeedContext;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.PreloadVideoBaseAdapter;
import com.dalviza.melribex.view.profile.NoFlipagramsView;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Adapter for a hashtag's staggered grid: melribex previews with medals on the first slots, or a
 * single placeholder view when the list is empty.
 */
public class HashtagAdapter extends PreloadVideoBaseAdapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadModelProvider, ListPreloader.PreloadSizeProvider {
    /**
     * Read during binding: when this is null, position 0 shows the first-place trophy and the
     * empty placeholder stays in its loading style.
     */
    HashTag hashTag;
    /**
     * Together with a non-null hashTag, this switches the empty placeholder from the loading style
     * to the no-items style.
     */
    boolean exhausted = false;
    private boolean loading = false;
    VisibleData visibleData = VisibleData.POPULAR;
    final RxBaseFeedActivity activity;
    /**
     * setData replaces this by reference and PrependMelribexConsumer changes it in place, so
     * findPosition, the relay and the grid all see the same list.
     */
    List<Melribex> flipagrams = new ArrayList<>();
    private PublishSubject<VisibleData> visibleDataSubject = PublishSubject.create();
    /**
     * Screen width split over the columns, for example 1080 px / 3 = 360 px, passed to
     * getCoverAsset to choose a cover size for preloading.
     */
    private int itemWidth = 0;
    boolean hasMore = false;
    /** Set once the first loaded items have been drawn. */
    boolean initialDataShown = false;
    /**
     * Divides both itemWidth and each preview's default width; itemWidth is computed only once, in
     * the constructor, so a later change here leaves it at the old value.
     */
    int columnCount = 3;
    RecyclerView recyclerView;
    final FeedContext feedContext;

    public HashtagAdapter(RxBaseFeedActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        itemWidth = Views.getScreenWidth(this.activity) / columnCount;
        // Detail screens map an item id back to an adapter position through this context, which
        // reads the adapter's current list field on every lookup, so later setData calls are
        // honored.
        feedContext = new StaggeredGridFeedContext(recyclerView) {
            @Override
            public final int findPosition(String id) {
                return Flipagrams.indexOfId(flipagrams, id);
            }
        };
        VisibleData data = VisibleData.POPULAR;
        if (visibleData != data) {
            StaggeredFeedGridImpressionMetricsHelper.getInstance().finishImpressions(data == VisibleData.POPULAR ? "Popular" : "Recent");
            visibleData = data;
            Log.d("FG/HashTagAdapter", "Don't update header notifyItemRangeChanged: 1 to " + getItemCount());
            notifyItemRangeChanged(0, getItemCount());
            visibleDataSubject.onNext(data);
        }
    }

    @Override
    public final int getItemCount() {
        // An empty list still yields one row so the placeholder can be drawn: 0 items gives a
        // count of 1, and 5 items gives 5.
        return flipagrams.isEmpty() ? 1 : flipagrams.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on the position: 1 for
        // previews and 2 for the placeholder.
        return !flipagrams.isEmpty() ? 1 : 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final MelribexPreviewView previewView = new MelribexPreviewView(this.activity);
            previewView.setTrackingGlobals(MetricsGlobals.getCurrentGlobals());
            // The display width is measured again on each call rather than taken from itemWidth,
            // for example 1080 / 3 = 360 px.
            previewView.setDefaultViewWidth(getDisplayWidth() / columnCount);
            return new BasicViewHolder<>(previewView);
        } else {
            NoFlipagramsView noFlipagramsView = new NoFlipagramsView(this.activity);
            return new BasicViewHolder<>(noFlipagramsView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 1) {
            final Melribex melribex = flipagrams.get(position);

            // Views of type 1 are created as previews wrapped in BasicViewHolder, so this cast
            // matches onCreateViewHolder.
            final MelribexPreviewView previewView = (MelribexPreviewView) ((BasicViewHolder) holder).view;
            previewView.setDefaultViewWidth(getDisplayWidth() / columnCount);

            previewView.hideUserMetadata();

            // The callback keeps the position and item from bind time; if the list has since
            // shrunk so that the position is out of range, a click does nothing.
            previewView.setMelribex(melribex, new Action1<Void>() {
                @Override
                public void call(Void o) {
                    if (position >= 0 && position < flipagrams.size()) {
                        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
                        // The poster asset lets the detail screen start from the cover image the
                        // preview is already showing.
                        MelribexDetailStartOptions options = new MelribexDetailStartOptions(feedContext);
                        options.posterAsset = previewView.coverImage;
                        activity.showDetail(melribex, options);

                        // The click event carries the clicked item's id and source.
                        MelribexClickEvent clickEvent = new MelribexClickEvent();
                        clickEvent.melribexId = melribex.getId();
                        clickEvent.clickSource = melribex.getSource();
                        clickEvent.send();
                    }
                }
            });

            // With the hashtag's melribex, positions 0 to 3 show official, 1st, 2nd and 3rd;
            // without it they show 1st, 2nd, 3rd and no medal.
            final boolean hasHashTagMelribex = hashTag != null && hashTag.getMelribex() != null;

            // The hashtag's own melribex, when present, takes the first slot and shifts the medals down by one.
            switch (position) {
                // With the hashtag's melribex this slot shows the official label and no medal;
                // without it, the first-place trophy.
                case 0:
                    previewView.setOfficialTextVisible(hasHashTagMelribex);
                    previewView.setMedalIconVisible(!hasHashTagMelribex);
                    previewView.setMedalIcon(R.drawable.fg_icon_trophy_1st);
                    break;
                case 1:
                    previewView.setOfficialTextVisible(false);
                    previewView.setMedalIconVisible(true);
                    // Second slot: first place when the hashtag's melribex is present, otherwise
                    // second.
                    previewView.setMedalIcon(hasHashTagMelribex ? R.drawable.fg_icon_trophy_1st : R.drawable.fg_icon_trophy_2nd);
                    break;
                case 2:
                    previewView.setOfficialTextVisible(false);
                    previewView.setMedalIconVisible(true);
                    // Third slot: second place when the hashtag's melribex is present, otherwise
                    // third.
                    previewView.setMedalIcon(hasHashTagMelribex ? R.drawable.fg_icon_trophy_2nd : R.drawable.fg_icon_trophy_3rd);
                    break;
                case 3:
                    previewView.setOfficialTextVisible(false);
                    // Fourth slot gets the third-place trophy only when the hashtag's melribex
                    // holds the first slot.
                    previewView.setMedalIconVisible(hasHashTagMelribex);
                    previewView.setMedalIcon(R.drawable.fg_icon_trophy_3rd);
                    break;
                default:
                    previewView.setOfficialTextVisible(false);
                    previewView.setMedalIconVisible(false);
                    break;
            }
        } else {
            View view = ((BasicViewHolder) holder).view;
            // Full span stretches the placeholder across every column of the staggered grid
            // instead of filling a single cell.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            view.setLayoutParams(lp);

            final NoFlipagramsView.NoFlipagramsStyle style;
            // An empty list counts as still loading until the data is exhausted and a hashtag is
            // known.
            if (exhausted && hashTag != null)
                style = NoFlipagramsView.NoFlipagramsStyle.NO_FLIPAGRAMS;
            else
                style = NoFlipagramsView.NoFlipagramsStyle.LOADING;
            ((NoFlipagramsView) ((BasicViewHolder) holder).view).setStyle(style);
        }
    }

    @Nullable
    @Override
    public final Uri getVideoUri(int position) {
        // Placeholder positions give null; for a preview the result is its video asset's URL, and
        // a missing asset also ends in null, because map yields an empty Optional when its
        // function returns null.
        return Optional.ofNullable(getItemViewType(position) == 1 ? flipagrams.get(position) : null)
                .filter(new Predicate<Melribex>() {
                    @Override
                    public boolean test(Melribex value) {
                        return getItemViewType(position) == 1;
                    }
                })
                .map(new Function<Melribex, Asset>() {
                    @Override
                    public Asset apply(Melribex value) {
                        return Flipagrams.getVideoAsset(value);
                    }
                })
                .map(new Function<Asset, Uri>() {
                    @Override
                    public Uri apply(Asset value) {
                        return value.getUrl();
                    }
                })
                .orElse(null);
    }

    private int getDisplayWidth() {
        // Reads the default display's width in pixels at the time of the call, so a rotation
        // changes the result on the next call.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public final List<String> getPreloadItems(int position) {
        // A position outside the list returns an empty list instead of indexing the list.
        if (position < 0 || position >= flipagrams.size()) {
            return new ArrayList<>(0);
        }
        // A null entry or a missing cover skips this; otherwise Glide fetches the cover at
        // itemWidth as a bitmap, so the cell can draw it from cache.
        final Melribex melribex = flipagrams.get(position);
        if (melribex != null) {
            final Asset coverAsset = Flipagrams.getCoverAsset(melribex, this.itemWidth);
            if (coverAsset != null) {
                GlideApp.with(activity).asBitmap().load(coverAsset.getUrl()).preload();
            }
        }

        // One preload key per non-null entry: the melribex's URL as a string.
        return melribex != null ? Collections.singletonList(melribex.getUrl().toString()) : new ArrayList<String>(0);
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        return null;
    }

    @Override
    public final int[] getPreloadSize(Object item, int adapterPosition, int perItemPosition) {
        return null;
    }

    public final void setLoading(boolean loading) {
        // Only a real change of state rebinds all rows; setting the same value again sends no
        // notification.
        if (this.loading != loading) {
            this.loading = loading;
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    /**
     * Shows the items the coordinator has loaded so far, and hands them to the feed context that
     * the detail view reads; the list is kept, not copied.
     */
    public final void setData(PaginatedData<Melribex> data) {
        // The list is taken by reference, so later in-place prepends also show up in the feed
        // context.
        this.flipagrams = data.data;
        // Publishes this same list object to the feed context's relay, which the detail view
        // reads.
        feedContext.getFlipagramsRelay().call(flipagrams);
        notifyDataSetChanged();
    }

    public enum VisibleData {POPULAR, RECENT}
}
