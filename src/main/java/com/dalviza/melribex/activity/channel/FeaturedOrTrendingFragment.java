/*
 * Shows one tab of a channel as a paged, pull-to-refresh list, or popular content when no channel
 * id was given. Arguments packed by newInstance are read in onCreate. onCreateView builds the
 * adapter from them and starts the first load, and loadNextPage appends each page while
 * nextCursor, hasMore and loading hold the paging state. The adapter reports bound rows to
 * onPositionChanged, which requests the next page near the end, and its footer button reaches the
 * host activity through onListEnd. While resumed, the fragment also listens on the event bus and
 * swaps in updated melribex.
 */
package com.dalviza.melribex.activity.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.client.command.GetFeaturedOrTrendingChannelCommand;
import com.dalviza.melribex.client.command.GetPopularMelribexCommand;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.service.NetworkCacheService;
import com.dalviza.melribex.util.AutoPlayer;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeaturedOrTrendingFragment extends RxBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChannelMelribexAdapter.OnListItemPositionListener {

    private       ListView                     listView;
    private       ChannelMelribexAdapter      adapter;
    private       long                         channelId;
    private       boolean                      featured;

    private       SwipeRefreshLayout           refreshLayout;
    private       View                         emptyView;
    /**
     * Cursor returned with the last page. Null asks for the first page.
     */
    private       String                       nextCursor;
    private       boolean                      hasMore;
    /**
     * True while a request is in flight, so binding further rows does not start a second request
     * for the same page.
     */
    private       boolean                      loading;

    private       OnFooterButtonClickListener  footerListener;


    private       ArrayList<String>            hashtags;
    private       int                          hashtagColor;
    private       String                       iconUrl;
    private       String                       channelName;
    private       String                       description;
    private       boolean                      showCreate;

    private       MelribexDetailViewListenerAdapter   detailListener;


    private       AutoPlayer                            autoPlayer = null;

    /**
     * Everything the tab needs travels in the arguments bundle, which the framework keeps when it
     * recreates the fragment, rather than in constructor parameters.
     */
    public static FeaturedOrTrendingFragment newInstance(long channelId, boolean featured,
                                                         ArrayList<String> trendingHashtags,
                                                         int hashtagColor, String iconURL, String channelName,
                                                         String description, boolean showCreate) {
        FeaturedOrTrendingFragment fragment = new FeaturedOrTrendingFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_CHANNEL_ID", channelId);
        args.putBoolean("ARG_IS_FEATURED", featured);
        args.putStringArrayList("ARG_TRENDING_HASH_TAG", trendingHashtags);
        args.putInt("ARG_HASHTAG_COLOR", hashtagColor);
        args.putString("ARG_CHANNEL_ICON_URL", iconURL);
        args.putString("ARG_CHANNEL_NAME", channelName);
        args.putString("ARG_CHANNEL_DESCRIPTION", description);
        args.putBoolean("ARG_CHANNEL_SHOW_CREATE", showCreate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = getArguments().getLong("ARG_CHANNEL_ID");
        featured = getArguments().getBoolean("ARG_IS_FEATURED");
        hashtags = getArguments().getStringArrayList("ARG_TRENDING_HASH_TAG");
        hashtagColor = getArguments().getInt("ARG_HASHTAG_COLOR");
        iconUrl = getArguments().getString("ARG_CHANNEL_ICON_URL");
        channelName = getArguments().getString("ARG_CHANNEL_NAME");
        description = getArguments().getString("ARG_CHANNEL_DESCRIPTION");
        showCreate = getArguments().getBoolean("ARG_CHANNEL_SHOW_CREATE");
        // The auto player exists only from here on. setUserVisibleHint checks it for null because
        // the pager can call that method earlier.
        autoPlayer = new AutoPlayer(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_or_trending, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        refreshLayout.setOnRefreshListener(this);

        // The detail listener is built before the adapter because the adapter's constructor stores
        // its channel info on it.
        detailListener = new MelribexDetailViewListenerAdapter((BaseActivity) getActivity(), MelribexDetailViewListenerAdapter.Container.Channel, this);
        this.adapter = new ChannelMelribexAdapter(getActivity(), autoPlayer, new ArrayList<>(), featured, detailListener);
        adapter.hashtags = hashtags;
        adapter.hashtagColor = hashtagColor;
        adapter.avatarUrl = iconUrl;
        adapter.channelName = channelName;
        adapter.description = description;
        adapter.showPostNow = showCreate;
        // The adapter constructor fills in only the tab name, so the channel name is copied into
        // the shared channel info here.
        adapter.channelInfo.channelName = adapter.channelName;
        adapter.notifyDataSetChanged();
        adapter.positionListener = this;
        listView.setAdapter(adapter);

        // Each time the view is created, the list is cleared and fetched again from the first
        // page.
        reload();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFooterButtonClickListener. Otherwise attaching fails
        // with a ClassCastException that names the activity.
        try {
            footerListener = (OnFooterButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity " + activity.toString()
                    + " should implement OnFooterButtonClickListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so updates posted while paused are not
        // applied to this list.
        MelribexApplication.getInstance().eventBus.register(this);

        // The pager can resume neighbouring tabs as well, so only the tab the user sees restarts
        // auto play.
        if(getUserVisibleHint()){
            autoPlayer.refreshAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        NetworkCacheService.resume();
        adapter.detailListener.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        MelribexApplication.getInstance().eventBus.unregister(this);
        // Auto play and the detail listener stop while the fragment is out of the foreground, and
        // onResume starts both again.
        autoPlayer.stopAutoPlaying2();
        adapter.detailListener.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null player means onCreate has not run yet, so there is nothing to start or stop.
        if(autoPlayer != null){
            if(!isVisibleToUser){
                autoPlayer.stopAutoPlaying2();
            } else {
                autoPlayer.refreshAdapter(adapter);
            }
        }
    }


    /**
     * Resets paging so the next request starts from the first page and is allowed to continue,
     * then fetches that page.
     */
    private void reload() {
        hasMore = true;
        nextCursor = null;
        if(adapter.getCount() > 0) {
            adapter.clearItems();
        }
        loadNextPage();
    }

    @Override
    public void onRefresh() {
        // Both views stay hidden until the reload's result decides which one to show.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        reload();
    }

    private void loadNextPage() {
        loading = true;
        // -1 is the activity's default when no channel id was passed, and it selects the popular
        // feed. Any other id loads the channel's featured or trending list, according to featured.
        if (channelId == -1) {
            HttpClient httpClient = MelribexApplication.getInstance().httpClient;

            GetPopularMelribexCommand command = new GetPopularMelribexCommand();
            command.afterCursor = nextCursor;

            command.callbacks = new GetPopularMelribexCommand.Callbacks() {
                @Override
                @ReflectionCallbacks.Callback(code = 100)
                public void onResult( List<com.dalviza.melribex.api.melribex.Melribex> results,  String cursor,  boolean more) {
                    // Server results are converted to local melribex objects and appended, so
                    // pages accumulate until reload clears them.
                    List<Melribex> flipagrams = CloudMelribex.fromPlatform(results);
                    FeaturedOrTrendingFragment.this.nextCursor = cursor;
                    FeaturedOrTrendingFragment.this.hasMore = more;

                    adapter.addItems(flipagrams);
                    refreshLayout.setRefreshing(false);
                    FeaturedOrTrendingFragment.this.loading = false;
                    // The empty view and the list are shown as opposites, based on the total item
                    // count rather than on this page alone.
                    emptyView.setVisibility(adapter.getItems().length == 0 ? View.VISIBLE : View.GONE);
                    listView.setVisibility(adapter.getItems().length == 0 ? View.GONE : View.VISIBLE);

                }

                @Override
                public final void handleError( Throwable e) {
                    super.handleError(e);
                    FeaturedOrTrendingFragment.this.loading = false;
                    refreshLayout.setRefreshing(false);
                }
            };

            httpClient.execute(command);

        } else {
            HttpClient httpClient = MelribexApplication.getInstance().httpClient;

            GetFeaturedOrTrendingChannelCommand command = new GetFeaturedOrTrendingChannelCommand();
            command.channelId = channelId;
            command.afterCursor = nextCursor;
            command.featured = featured;

            command.callbacks = new GetFeaturedOrTrendingChannelCommand.Callbacks() {
                @Override
                @ReflectionCallbacks.Callback(code = 100)
                public void onResult( List<com.dalviza.melribex.api.melribex.Melribex> results,  String cursor,  boolean more) {
                    List<Melribex> flipagrams = CloudMelribex.fromPlatform(results);
                    FeaturedOrTrendingFragment.this.nextCursor = cursor;
                    FeaturedOrTrendingFragment.this.hasMore = more;

                    adapter.addItems(flipagrams);
                    refreshLayout.setRefreshing(false);
                    FeaturedOrTrendingFragment.this.loading = false;
                    emptyView.setVisibility(adapter.getItems().length == 0 ? View.VISIBLE : View.GONE);
                    listView.setVisibility(adapter.getItems().length == 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                public final void handleError( Throwable e) {
                    super.handleError(e);
                    FeaturedOrTrendingFragment.this.loading = false;
                    refreshLayout.setRefreshing(false);
                }
            };

            httpClient.execute(command);
        }
    }

    @Override
    public final void onPositionChanged(int position){
        // Loads more when at most five rows remain after the bound one. With 20 melribex in
        // featured mode getCount is 22: binding row 17 gives 22 - 17 = 5 and starts the next page,
        // while row 16 gives 6 and does not.
        if (this.hasMore && !this.loading && adapter.getCount() - position <= 5) {
            loadNextPage();
        }
    }

    @Override
    public final void onListEnd() {
        // Only the featured tab forwards the footer click, which in the channel activity moves the
        // pager to trending.
        if (this.featured && footerListener != null)
            footerListener.onShowTrending();
    }

    /**
     * Called on the main thread by the event bus while the fragment is resumed. If several items
     * share the cloud id, the last index found wins, and an update for a melribex not in the list
     * is ignored.
     */
    public void onEventMainThread(MelribexEvents.MelribexUpdatedEvent melribexEvent) {
        Melribex    melribex     = melribexEvent.melribex;
        Melribex[]  flipagrams    = adapter.getItems();
        int          indexToReload = -1;

        // Loop through current Melribex array and check if any cloud ID matches
        for (int i = 0, j = flipagrams.length; i < j; ++i) {
            if (((Melribex) adapter.getItem(i)).getCloudId().equals(melribex.getCloudId())) {
                indexToReload = i;
            }
        }

        if (indexToReload != -1) {
            // The updated melribex replaces the old entry and the list redraws.
            adapter.setItem(indexToReload, melribex);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity. onAttach enforces this by casting the activity when the
     * fragment attaches.
     */
    public interface OnFooterButtonClickListener{
        void onShowTrending();
    }
}
