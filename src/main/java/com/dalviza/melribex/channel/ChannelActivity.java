/*
 * Shows one channel's melribex items in a three-column grid that switches between a featured and a
 * trending feed, each held in its own PaginatedData. For each feed, loadFeed turns that feed's
 * refresh and load-more requests into fetches on the IO thread, stores the pages through
 * ChannelApi, and sends its data stream into the shared flipagrams list that the adapter draws.
 * The feedType field decides which feed the grid shows. Clicks, pull-to-refresh and scrolling all
 * act on that feed. The channel details are loaded on their own and fill in the title, the
 * adapter's channel and the create-now link. Every subscription is bound to the activity
 * lifecycle.
 */
package com.dalviza.melribex.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.channel.Channel;
import com.dalviza.melribex.api.channel.ChannelApi;
import com.dalviza.melribex.api.channel.Channels;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.feed.v2.MelribexDetailActivityV2;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.prefab.PrefabActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.schedulers.Schedulers;

public class ChannelActivity extends RxBaseActivity {

	/**
	 * Intent extra key that start writes and onCreate reads.
	 */
	private static final String channelExtra = ActivityConstants.extraName("CHANNEL");
	/**
	 * Gap in pixels between grid cells, worked out from 2dp once when the class loads.
	 */
	private static final int itemSpacing = Graphics.dpToPx(2);

	@Bind(R.id.swipe) SwipeRefreshLayout swipeContainer;
	@Bind(R.id.feed) RecyclerView feed;

	/**
	 * Overwritten in onCreate, and set to -1 when the intent carries no channel extra.
	 */
	private long channelId = Integer.MIN_VALUE;
	/**
	 * Starts as FEATURED and changes only through the adapter's feed selection. The click,
	 * refresh, scroll and data handlers read it to pick which PaginatedData to act on.
	 */
	ChannelApi.FeedType feedType = ChannelApi.FeedType.FEATURED;

	ChannelApi channelApi;
	ChannelAdapter adapter;
	GridLayoutManager layoutManager;

	Channel channel;

	PaginatedData<Melribex> featuredData;
	PaginatedData<Melribex> trendingData;

	/**
	 * Backing list handed to the adapter. This class only changes it in place (clear, addAll), so
	 * the adapter keeps seeing the same list.
	 */
	List<Melribex> flipagrams = new ArrayList<>();

	/**
	 * Stays empty until the channel request emits a channel.
	 */
	Optional<String> channelName = Optional.empty();

	public final Optional<String> getScreenName() {
		return Optional.of("Channels");
	}

	public final Optional<String> getChannelName() {
		return channelName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel);

		// Must run before swipeContainer and feed are used below, because it fills those @Bind
		// fields.
		ButterKnife.bind(this);

		channelApi = new ChannelApi(this);
		ChannelActivity thisActivity = this;

		// Each feed caches its pages separately, so switching feeds can show loaded data without
		// fetching again.
		featuredData = new PaginatedData<>(new CursorListAdapter(MelribexDao.payloadMapper));
		trendingData = new PaginatedData<>(new CursorListAdapter(MelribexDao.payloadMapper));

		configureActionBar(false, true);

		setTitle(null);
		// Three spans, which matches the position % 3 column rule in the decoration below.
		layoutManager = new GridLayoutManager(this, 3);
		adapter = new ChannelAdapter(this, flipagrams);
		adapter.setLayoutManager(layoutManager);
		feed.setLayoutManager(layoutManager);
		feed.setAdapter(adapter);
		feed.addItemDecoration(new RecyclerView.ItemDecoration() {

			// Space the grid cells by their column
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Only ImageView children get offsets here, and any other child keeps zero
				// offsets.
				if (view instanceof ImageView) {
					outRect.bottom = itemSpacing;
					int position = parent.getChildLayoutPosition(view);
					// The column comes from the index returned by toMelribexIndex, not the raw
					// layout position. For example, index 3 is the left column and gets a right
					// gap, and index 4 is the middle column and gets no side gap.
					position = adapter.toMelribexIndex(position);
					// Example: index 5 gives 5 % 3 = 2, the right column, which gets a left gap
					// only.
					switch (position % 3) {
						case 0:
							outRect.left = 0;
							outRect.right = itemSpacing;
							break;
						case 1:
							outRect.left = 0;
							outRect.right = 0;
							break;
						case 2:
							outRect.left = itemSpacing;
							outRect.right = 0;
							break;
					}
				}
			}

		});

		// Must be read before the loads below, which use it in their requests.
		channelId = getIntent().getLongExtra(channelExtra, -1);

		// Load both feeds of the channel
		loadFeed(featuredData, channelId, ChannelApi.FeedType.FEATURED);
		// Each loadFeed call ends with a refresh, so both feeds start fetching at once, not only
		// the visible one.
		loadFeed(trendingData, channelId, ChannelApi.FeedType.TRENDING);

		// distinctUntilChanged makes choosing the already shown feed type again do nothing.
		adapter.feedTypeSelected
				.filter(Lambdas::isNotNull)
				.lift(OperatorDistinctUntilChanged.instance())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(feedType -> {
					// Replaces the grid with the chosen feed's cached items and redraws
					// everything.
					flipagrams.clear();
					thisActivity.feedType = feedType;

					switch (feedType) {
						case FEATURED:
							flipagrams.addAll(featuredData.data);
							break;
						case TRENDING:
							flipagrams.addAll(trendingData.data);
							break;
					}

					adapter.notifyDataSetChanged();
				});

		// The clicked position indexes the list of whichever feed is showing at the moment of the
		// click.
		adapter.positionClicks
				.filter(Lambdas::isNotNull)
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.subscribe(position -> {
					PaginatedData<Melribex> data;
					if (thisActivity.feedType.equals(ChannelApi.FeedType.FEATURED)) {
						data = featuredData;
					} else {
						data = trendingData;
					}
					MelribexDetailActivityV2.start(thisActivity,
							data.data.get(position).getId(),
							data.data.get(position).getRecommendationRequestId());
				});

		// Prefers the channel's own deep link, then a link built from its slug, and otherwise
		// opens the generic creation flow. The creation flow is also used while the channel has
		// not loaded yet.
		adapter.createNowClicks
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.subscribe(v -> {
					Uri deepLinkUrl = null;
					if (channel != null) {
						// Uri.EMPTY counts as "no deep link", so in that case the slug is tried
						// next.
						if (!Uri.EMPTY.equals(channel.getDeepLinkUrl())) {
							deepLinkUrl = channel.getDeepLinkUrl();
						} else if (!Strings.isEmpty(channel.getSlug())) {
							deepLinkUrl = Channels.deepLinkForSlug(channel.getSlug());
						}
					}

					if (deepLinkUrl != null) {
						PrefabActivity.start(ChannelActivity.this, deepLinkUrl);
					} else {
						CreationFlowHelper helper = new CreationFlowHelper((Context) ChannelActivity.this, (ActivityLifecycleProvider) null);
						helper.promptResume = false;
						helper.setEntryPoint(MelribexStartedEvent.EntryPoint.MakeVideoEmptyFeed).launch();
					}
				});


		adapter.textItemClicks
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.subscribe(hashtag -> HashtagActivity.start(ChannelActivity.this, hashtag));


		channelApi.getChannel(channelId)
				.filter(Lambdas::isNotNull)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(channel -> {
					ChannelActivity.this.channel = channel;
					thisActivity.setTitle(channel.getName());
					thisActivity.adapter.channel = channel;
					thisActivity.adapter.notifyDataSetChanged();
					channelName = Optional.ofNullable(channel.getName());
					// Runs after channelName is set, so getChannelName already returns the loaded
					// name here.
					MetricsGlobals.applyProvider(thisActivity);
				});

		// Pull-to-refresh reloads only the feed that is showing.
		RxSwipeRefreshLayout.refreshes(swipeContainer)
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.subscribe(ignored -> {
					switch (feedType) {
						case FEATURED:
							featuredData.refresh();
							break;
						case TRENDING:
							trendingData.refresh();
							break;
					}
				});

		// Load the next page once the last item is reached while scrolling down
		RxRecyclerView.scrollEvents(feed)
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.filter(event -> event.dy() > 0)
				.filter(event -> layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1)
				.distinctUntilChanged(event -> {
					int position = layoutManager.findLastVisibleItemPosition();
					return layoutManager.findViewByPosition(position);
				})
				.map(position -> {
					switch (feedType) {
						case FEATURED:
							return featuredData;
						case TRENDING:
							return trendingData;
					}
					// Needed because the switch has no default.
					return featuredData;
				})
				.filter(PaginatedData::hasMore)
				.subscribe(PaginatedData::loadMore);
	}

	/**
	 * Sets up the refresh, load-more, data and stored-query pipelines for one feed, then requests
	 * its first page. onCreate calls it once for each feed type.
	 */
	private void loadFeed(PaginatedData<Melribex> data, long channelId, ChannelApi.FeedType feedType) {
		// Refresh fetches with a null cursor, replaces the stored feed with the page, and keeps
		// the page's cursor for later load-more calls.
		data.refreshRequests.lift(OperatorAsObservable.instance())
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.observeOn(AndroidSchedulers.mainThread())
				.compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
				.observeOn(Schedulers.io())
				.flatMap(ignored -> channelApi.fetchFeed(channelId, feedType, (String) null).compose(errorLoggingTransformer()))
				.doOnNext(page -> channelApi.replaceFeed(channelId, feedType, page))
				.observeOn(AndroidSchedulers.mainThread())
				.compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
				.map(page -> page.cursor)
				.subscribe(data::setCursor);

		// Load-more reads the current cursor and fetches the page after getLast. When there is no
		// cursor yet, the filter drops the request and nothing is fetched.
		data.loadMoreRequests.lift(OperatorAsObservable.instance())
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.observeOn(AndroidSchedulers.mainThread())
				.compose(RxSwipeRefreshLayout.refreshingOnEmission(swipeContainer))
				.observeOn(Schedulers.io())
				.map(d -> d.cursor)
				.filter(Lambdas::isNotNull)
				.map(ApiCursor::getLast)
				.flatMap(last -> channelApi.fetchFeed(channelId, feedType, last).compose(errorLoggingTransformer()))
				.doOnNext(page -> channelApi.appendFeed(channelId, feedType, page))
				.observeOn(AndroidSchedulers.mainThread())
				.compose(RxSwipeRefreshLayout.refreshingWhileLoading(swipeContainer))
				.map(page -> page.cursor)
				.subscribe(data::setCursor);

		// Apply item list changes to the grid
		data.dataSubject
				.lift(OperatorAsObservable.instance())
				.map(page -> page.data)
				.distinctUntilChanged(List::hashCode)
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				// Protect against backpressure
				.lift(OperatorOnBackpressureBuffer.instance())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(flipagrams -> {
					// Don't update the grid if we're currently displaying another FeedType
					if (!this.feedType.equals(feedType)) {
						return;
					}

					// Only appends when the last shown item appears in the new list before its
					// end. Example: 30 shown items, the last found at index 29 of a 45-item list,
					// gives 15 items appended and an insert notice starting at 30 plus the header
					// count. Any other case, including an empty grid, replaces the whole list.
					boolean updateEverything = true;
					if (this.flipagrams.size() > 0) {
						int previous = this.flipagrams.size();
						int indexOfLastMelribex = flipagrams.indexOf(this.flipagrams.get(previous - 1));
						if (indexOfLastMelribex >= 0 && indexOfLastMelribex < flipagrams.size() - 1) {
							// Just insert the new flipagrams
							int nextStartPosition = indexOfLastMelribex + 1;
							this.flipagrams.addAll(this.flipagrams.size(),
									flipagrams.subList(nextStartPosition, flipagrams.size()));
							// Header rows are the adapter items beyond the melribex list; the
							// inserted range starts after them.
							int headerCount = adapter.getItemCount() - adapter.flipagrams.size();
							Log.debug("FG/ChannelAdapter", "NotifyItemRangeInserted; previous: " + (previous + headerCount)
									+ " offset: " + adapter.getItemCount());
							adapter.notifyItemRangeInserted(previous + headerCount, flipagrams.size() - nextStartPosition);
							updateEverything = false;
						}
					}
					if (updateEverything) {
						this.flipagrams.clear();
						this.flipagrams.addAll(flipagrams);
						adapter.notifyDataSetChanged();
					}
				});

		// Loads what is already stored for this feed, and setDataFromQuery receives it off the
		// main thread.
		channelApi
				.queryFeed(channelId, feedType)
				.filter(Lambdas::isNotNull)
				.compose(RxLifecycle.bindActivity(lifecycleSubject))
				.observeOn(Schedulers.io())
				.subscribe(data::setDataFromQuery);

		// Called after all the pipelines above are subscribed, so this first request reaches the
		// refresh pipeline.
		data.refresh();
	}

	/**
	 * Puts the channel id in the extra that onCreate reads with a default of -1.
	 */
	public static void start(Context context, long channelId) {
		Intent intent = new Intent(context, ChannelActivity.class);
		intent.putExtra(channelExtra, channelId);
		Activities.startActivity(context, intent);
	}

}
