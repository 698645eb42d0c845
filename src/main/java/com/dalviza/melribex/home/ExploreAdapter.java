/*
 * Keeps its own list of Explore rows and maps each row's type to one of three layouts, with any
 * other type getting an empty view. Binding dispatches on the holder's class: banner rows get a
 * fragment pager with dot tabs, challenge rows a title, item count and nested horizontal adapter,
 * and trending rows a prefixed title. Challenge titles and trending rows turn clicks into hashtag
 * page launches through Rx chains that end when the activity is destroyed. Each holder keeps its
 * current chain so a rebind can cancel it. trackingGlobals is read each time a challenge row
 * binds.
 */
package com.dalviza.melribex.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.explore.ExploreEntity;
import com.dalviza.melribex.explore.ExploreRowTrendingTagInterface;
import com.dalviza.melribex.explore.ExploreRowType;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The rows of the native Explore tab: banner carousels, challenges (a hashtag with its top
 * posts in a horizontal list) and trending hashtags. A tap on a challenge title or a trending
 * hashtag opens that hashtag's page.
 */
public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; TYPE_NONE covers every row type other than the three handled ones, a null
     * type included.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_CHALLENGE = 1;
    private static final int TYPE_TRENDING = 2;
    private static final int TYPE_NONE = 3;

    /**
     * Package-visible so the static click handlers below can launch the hashtag page from it.
     */
    final RxBaseActivity activity;
    /**
     * A private copy: the constructor and setItems copy elements in, so later changes to the
     * caller's list show only after setItems.
     */
    private final List<ExploreRowTrendingTagInterface> items = new ArrayList<>();
    /** Handed to the challenge posters, which report their impressions with it. */
    TrackingGlobals trackingGlobals;

    /**
     * items must not be null, since addAll would throw.
     */
    public ExploreAdapter(RxBaseActivity activity, List<ExploreRowTrendingTagInterface> items) {
        this.activity = activity;
        this.items.addAll(items);
    }

    /**
     * Replaces every row.
     */
    public final void setItems(List<ExploreRowTrendingTagInterface> items) {
        this.items.clear();
        this.items.addAll(items);
        // Rebinds every row at once; no per-item change is reported, so rows are not animated.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // getRowType is compared by identity against each known type; anything else falls through
        // to TYPE_NONE.
        final ExploreRowType rowType = items.get(position).getRowType();
        if (rowType == ExploreRowType.BANNER) {
            return TYPE_BANNER;
        } else if (rowType == ExploreRowType.CHALLENGE) {
            return TYPE_CHALLENGE;
        } else if (rowType == ExploreRowType.TRENDING) {
            return TYPE_TRENDING;
        }
        return TYPE_NONE;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_BANNER:
                return new ExploreBannerViewHolder(inflater.inflate(R.layout.list_item_explore_banner, parent, false));
            case TYPE_CHALLENGE:
                return new ExploreChallengeViewHolder(inflater.inflate(R.layout.list_item_explore_challenge, parent, false));
            case TYPE_TRENDING:
                return new ExploreTrendingViewHolder(inflater.inflate(R.layout.list_item_explore_trending, parent, false));
            default:
                // A row of an unknown type takes no space.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ExploreRowTrendingTagInterface row = items.get(position);
        // Dispatch is on holder class, so the TYPE_NONE holder matches no branch and stays blank.
        if (viewHolder instanceof ExploreBannerViewHolder) {
            final ExploreBannerViewHolder holder = (ExploreBannerViewHolder) viewHolder;
            // A null entity list becomes an empty one, so the pager adapter gets a list in this
            // branch.
            final List<ExploreEntity> entities = row.getEntities() != null ? row.getEntities() : new ArrayList<>();
            // A new pager adapter is built on each bind, on the activity's fragment manager, which
            // is why each pager needs its own id.
            holder.pager.setAdapter(new ExploreBannerPagerAdapter(activity.getSupportFragmentManager(), entities));
            // The second argument makes the dots follow later changes to the pager's adapter.
            holder.dots.setupWithViewPager(holder.pager, true);
        } else if (viewHolder instanceof ExploreChallengeViewHolder) {
            final ExploreChallengeViewHolder holder = (ExploreChallengeViewHolder) viewHolder;
            final List<ExploreEntity> entities = row.getEntities() != null ? row.getEntities() : new ArrayList<>();
            holder.title.setText(row.getTitle());
            // The row's count fills the format string's argument.
            holder.itemsCount.setText(activity.getResources().getString(R.string.fg_string_explore_row_items_count, row.getCount()));
            // The nested adapter gets the challenge title and the trackingGlobals value as of this
            // bind; setting the field later does not reach rows already bound.
            holder.challengeItems.setAdapter(new ExploreChallengeItemsAdapter(activity, entities, row.getTitle(), trackingGlobals));
            // The challenge title opens the hashtag page of the challenge.
            if (holder.clickSubscription != null) {
                // A recycled holder still carries the chain for its previous row; unsubscribing
                // keeps a tap from also opening that old hashtag and keeps chains from piling up.
                holder.clickSubscription.unsubscribe();
            }
            // Clicks stop with the activity's DESTROY event, and the launch is observed on the
            // main thread.
            holder.clickSubscription = RxView.clicks(holder.titleContainer)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .map(ExploreAdapter$$Lambda$1.lambdaFactory$(row))
                    .onErrorReturn(ExploreAdapter$$Lambda$2.lambdaFactory$())
                    .filter(ExploreAdapter$$Lambda$3.lambdaFactory$())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ExploreAdapter$$Lambda$4.lambdaFactory$(this));
        } else if (viewHolder instanceof ExploreTrendingViewHolder) {
            final ExploreTrendingViewHolder holder = (ExploreTrendingViewHolder) viewHolder;
            // A title of dance shows as #dance.
            holder.title.setText("#" + row.getTitle());
            if (holder.clickSubscription != null) {
                // The same cancel-before-rebind step as for the challenge row.
                holder.clickSubscription.unsubscribe();
            }
            // Here the whole row is the click target, not only a title.
            holder.clickSubscription = RxView.clicks(holder.itemView)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .map(ExploreAdapter$$Lambda$5.lambdaFactory$(row))
                    .onErrorReturn(ExploreAdapter$$Lambda$6.lambdaFactory$())
                    .filter(ExploreAdapter$$Lambda$7.lambdaFactory$())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ExploreAdapter$$Lambda$8.lambdaFactory$(this));
        }
    }

    /** The hashtag of a tapped challenge row. */
    static Object lambda$null$1(ExploreRowTrendingTagInterface row) {
        return row.getTitle();
    }

    /** No hashtag when the tap could not be read; the blank check then drops it. */
    static Object lambda$null$2() {
        return "";
    }

    static void lambda$null$3(ExploreAdapter adapter, String hashTag) {
        // Launches from the adapter's activity with the tapped hashtag.
        HashtagActivity.launch(adapter.activity, hashTag);
    }

    /** The hashtag of a tapped trending row. */
    static Object lambda$null$4(ExploreRowTrendingTagInterface row) {
        return row.getTitle();
    }

    static Object lambda$null$5() {
        return "";
    }

    static void lambda$onBindViewHolder$6(ExploreAdapter adapter, String hashTag) {
        // Launches from the adapter's activity with the tapped trending hashtag.
        HashtagActivity.launch(adapter.activity, hashTag);
    }

    static class ExploreBannerViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pager) ViewPager pager;
        @Bind(R.id.dots)  TabLayout dots;

        ExploreBannerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Each carousel pager needs its own id, or the fragment manager mixes up their pages.
            pager.setId(View.generateViewId());
        }
    }

    static class ExploreChallengeViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)                   TextView title;
        @Bind(R.id.challenge_title_row)     View titleContainer;
        @Bind(R.id.challenge_items)         RecyclerView challengeItems;
        @Bind(R.id.explore_row_items_count) TextView itemsCount;
        /**
         * The title-click chain of the row last bound; null until the first bind.
         */
        Subscription clickSubscription;

        ExploreChallengeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Posters scroll sideways, in normal order.
            challengeItems.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    static class ExploreTrendingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.explore_trending_title) TextView title;
        Subscription clickSubscription;

        ExploreTrendingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
