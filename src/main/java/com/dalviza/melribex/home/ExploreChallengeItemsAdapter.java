/*
 * Feeds a RecyclerView with poster tiles for one hashtag's explore entities, followed by one
 * trailing tile that opens the hashtag's own screen. Each bind cancels the holder's previous click
 * subscription before wiring a new one, so a recycled holder never fires for its old item. Tapping
 * a poster sends a click metric, then fetches the hashtag's top page and the hashtag itself and,
 * once both arrive, opens the detail screen with the combined list and the clicked id. Every click
 * stream ends when the activity is destroyed.
 */
package com.dalviza.melribex.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.api.hashtag.HashTagApi;
import com.dalviza.melribex.explore.ExploreEntity;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tuple3;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ExploreChallengeItemsAdapter extends RecyclerView.Adapter {
    /**
     * Private copy of the caller's list, filled once in the constructor, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<ExploreEntity> entities = new ArrayList<>();
    final RxBaseActivity activity;
    final String hashTag;
    HashTagApi hashTagApi = new HashTagApi();
    private TrackingGlobals trackingGlobals;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_explore_challenge_item, parent, false);
        PosterAssetView posterAssetView = (PosterAssetView) itemView.findViewById(R.id.poster);
        // Tracking globals are handed to the poster once at creation, so recycled holders carry
        // them without setting them again on bind.
        posterAssetView.setTrackingGlobals(trackingGlobals);
        return new ExploreChallengeItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ExploreChallengeItemViewHolder holder = (ExploreChallengeItemViewHolder) viewHolder;
        if (holder.clickSubscription != null) {
            holder.clickSubscription.unsubscribe();
        }
        // Type 0 is a poster for entities[position]; type 1 is the trailing more tile at the
        // position equal to the list size.
        int type = getItemViewType(position);
        if (type == 0) {
            ViewUtil.setVisible(holder.poster, true);
            ViewUtil.setVisible(holder.more, false);
            final ExploreEntity item = entities.get(position);
            // The poster gets an aspect value of about two thirds and a default width of 105 dp
            // converted to pixels for the screen's density.
            final float posterAspect = 0.6666667f;
            holder.poster.setAspectRatio(posterAspect, 1.0f);
            holder.poster.setDefaultViewWidth(Graphics.dpToPx(105));
            holder.poster.setPosterFromExploreEntity(item);
            // Clicks are mapped to the item's id and blank ids are dropped, so an item without an
            // id neither sends a metric nor triggers a fetch.
            holder.clickSubscription = RxView.clicks(holder.itemView)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .map(o -> item.getId())
                    .filter(o -> Strings.isNotBlank(o))
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext(o -> {
                MelribexClickEvent event = new MelribexClickEvent();
                event.melribexId = o;
                event.clickSource = "explore";
                event.send();
            }).flatMap(o -> {
                // combine the hashtag's top flipagrams, the hashtag itself and the clicked id
                Observable topFlipagrams = hashTagApi.getTopFlipagrams(hashTag, null);
                Observable hashtagObservable = hashTagApi.getHashTag(hashTag);
                Observable melribexIdObserver = Observable.just(o);

                // zip waits for one value from each of the three sources and emits a single
                // triple; if a fetch fails, the error is logged, a toast is shown and this inner
                // stream completes empty, so no screen opens and the outer click stream stays
                // subscribed for later taps.
                return Observable.zip(topFlipagrams, hashtagObservable, melribexIdObserver, (page, hashTag, melribexId2) -> Tuple3.create((Page) page, (HashTag) hashTag, (String) melribexId2))
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(e -> {
                            Log.e("FG/ExploreChallengeItemsAdapter", "Error in fetching data for transitioning to melribex view");
                            Toast.makeText(activity, "Unable to load. Please try again.", Toast.LENGTH_SHORT).show();
                            return Observable.empty();
                        });
            }).subscribe(o -> {
                final Tuple3 triple = (Tuple3) o;
                // The page's own item list is reused as the list handed to the detail screen, so
                // it is cast to ArrayList here.
                ArrayList flipagrams = (ArrayList) ((Page) triple.a).items;
                HashTag hashTag = (HashTag) triple.b;
                if (hashTag.getMelribex() != null) {
                    // The hashtag's own melribex goes first, ahead of the top page. This inserts
                    // into the page's item list in place.
                    flipagrams.add(0, hashTag.getMelribex());
                }
                String melribexId = (String) triple.c;
                MelribexDetailActivity.launchWithMelribexList(activity, melribexId, "", "explore", flipagrams);
            }, e -> Log.e("FG/ExploreChallengeItemsAdapter", "Error in fetching data for transitioning to melribex view"));
        } else if (type == 1) {
            // Clearing the drawable drops any image left from a poster this recycled holder showed
            // before.
            holder.poster.posterView.setImageDrawable(null);
            ViewUtil.setVisible(holder.poster, false);
            ViewUtil.setVisible(holder.more, true);
            // The more tile listens on the more view rather than the whole item, and launches the
            // hashtag screen only for a non-blank hashtag.
            holder.clickSubscription = RxView.clicks(holder.more).compose(activity.bindUntilEvent(ActivityEvent.DESTROY)).map(o -> hashTag).filter(o -> Strings.isNotBlank(o)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OnlyNextObserver.create(o -> HashtagActivity.launch(activity, o)));
        }

    }

    public ExploreChallengeItemsAdapter(RxBaseActivity activity, List<ExploreEntity> entities, String hashTag, TrackingGlobals trackingGlobals) {
        this.activity = activity;
        this.entities.clear();
        this.entities.addAll(entities);
        this.hashTag = hashTag;
        this.trackingGlobals = trackingGlobals;
    }

    @Override
    public final int getItemCount() {
        // a non-empty list gets one extra trailing "more" item
        int count = entities.size();
        // For example, 5 entities give 6 items, the last being the more tile at position 5; an
        // empty list shows nothing, not even the tile.
        return count > 0 ? count + 1 : count;
    }

    @Override
    public final int getItemViewType(int position) {
        // With an empty list, position 0 would be type 1, but getItemCount returns 0 then, so no
        // such position is bound.
        return position == entities.size() ? 1 : 0;
    }

    class ExploreChallengeItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.poster)
        PosterAssetView poster;

        @Bind(R.id.more)
        View more;

        /**
         * The holder's current click stream, kept so the next bind can unsubscribe it before
         * subscribing anew.
         */
        Subscription clickSubscription;

        public ExploreChallengeItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
