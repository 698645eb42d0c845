/*
 * Shows an artist's top tracks in a pull-to-refresh list with a fixed header row above them. The
 * artist id and name come from the bundle that Bundles.getActivityExtras returns, and
 * onSaveInstanceState writes them back under the same keys. Each resume, swipe gesture or refresh
 * action calls loadTracks, which sends an asynchronous request for up to 100 tracks, refills the
 * shared tracks list and tells the adapter to redraw. The adapter reads that same list with
 * positions shifted by one for the header. Every track row reports to one listener that holds a
 * preview player, which is reset on pause and released on destroy.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.client.command.GetArtistTopTracksFeedCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.view.ListHeaderView;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArtistTracksActivity extends RxBaseActivity {

    /**
     * These keys are used both as intent extras in start and as saved-state keys, so both paths
     * store the values under the same names.
     */
    public static final String ARTIST_ID_EXTRA = ActivityConstants.extraName("ARTIST_ID");
    public static final String ARTIST_NAME_EXTRA = ActivityConstants.extraName("ARTIST_NAME");
    private RecyclerView trackRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TrackFeedAdapter trackFeedAdapter;
    private LinearLayoutManager layoutManager;
    private String artistId;
    private String artistName;
    /**
     * Shared with TrackFeedAdapter and refilled in place, so the adapter always reads this one
     * list instance.
     */
    private List<Track> tracks = new ArrayList<>();
    private TrackViewListenerAdapter trackViewListener;
    /**
     * Created in onCreate and handed to trackViewListener, so every track row drives this single
     * player.
     */
    private PreviewPlayer previewPlayer = null;

    public static void start(Activity activity, String artistId, String artistName) {
        Activities.startActivity(activity, new Intent(activity, ArtistTracksActivity.class)
                .putExtra(ARTIST_ID_EXTRA, artistId)
                .putExtra(ARTIST_NAME_EXTRA, artistName));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_tracks);
        // Because onSaveInstanceState writes these two keys, a recreated activity can read them
        // back from this bundle.
        Bundle bundle = Bundles.getActivityExtras(this, savedInstanceState);
        artistId = bundle.getString(ARTIST_ID_EXTRA);
        artistName = bundle.getString(ARTIST_NAME_EXTRA);

        configureActionBar(false, true);
        getSupportActionBar().setTitle(artistName);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        trackRecyclerView = ((RecyclerView) findViewById(R.id.trackFeed));
        trackRecyclerView.setLayoutManager(layoutManager);
        refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.refreshLayout));
        // A swipe reloads through the same loadTracks path as onResume and handleRefresh.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTracks();
            }
        });

        trackFeedAdapter = new TrackFeedAdapter();
        trackRecyclerView.setAdapter(trackFeedAdapter);

        // The player is created first because the listener takes it in its constructor.
        previewPlayer = new PreviewPlayer(this);
        trackViewListener = new TrackViewListenerAdapter(this, MelribexStartedEvent.EntryPoint.TopSongs, previewPlayer);
        // The listener gets the artist name through this field rather than through its
        // constructor.
        trackViewListener.artistPageName = artistName;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARTIST_ID_EXTRA, artistId);
        outState.putString(ARTIST_NAME_EXTRA, artistName);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The base class result is returned unchanged; only the visibility of the share and
        // refresh items is changed.
        boolean result = super.onPrepareOptionsMenu(menu);
        Menus.setVisible(menu, R.id.menu_item_share, false);
        Menus.setVisible(menu, R.id.menu_item_refresh, true);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches the list each time the screen comes back
        // to the foreground.
        loadTracks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a reset here, because onResume may follow and still needs the player; the final
        // release waits for onDestroy.
        previewPlayer.resetPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previewPlayer.release();
    }

    @Override
    public final boolean handleRefresh() {
        loadTracks();
        return true;
    }

    private void loadTracks() {
        // The spinner turns on before the request, and onFinish turns it off whether or not the
        // request succeeded.
        refreshLayout.setRefreshing(true);
        HttpClient httpClient = HttpClient.getInstance();
        GetArtistTopTracksFeedCommand command = new GetArtistTopTracksFeedCommand();
        command.artistId = artistId;
        // Caps the feed at 100 tracks, so the list shows at most 101 rows, counting the header.
        command.limit = 100;
        command.callbacks = new GetArtistTopTracksFeedCommand.Callbacks() {
            @Override
            public void onResult(List<Track> result) {
                // Clearing and refilling keeps the list object the adapter holds; if the result is
                // empty, only the header row is left.
                tracks.clear();
                tracks.addAll(result);
                trackFeedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(boolean success) {
                refreshLayout.setRefreshing(false);
            }
        };
        httpClient.executeAsync((HttpCommand) command);
    }

    /**
     * Position 0 is the header and position n binds tracks.get(n - 1); for example, with 3 tracks
     * getItemCount returns 4 and position 3 shows tracks.get(2).
     */
    private class TrackFeedAdapter extends RecyclerView.Adapter {

        private final int viewTypeHeader = 0;
        private final int viewTypeTrack = 1;
        /**
         * Another name for viewTypeTrack, which getItemViewType returns for every non-header
         * position.
         */
        private final int viewTypeItem = viewTypeTrack;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case viewTypeHeader: {
                    ListHeaderView listHeaderView = new ListHeaderView(ArtistTracksActivity.this);
                    listHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    listHeaderView.setHeaderText(R.string.fg_string_top_songs);
                    // An empty call-to-action string leaves the header showing only its title.
                    listHeaderView.setCallToActionText("");
                    return new BasicViewHolder<>(listHeaderView);
                }
                case viewTypeTrack: {
                    TrackView trackView = new TrackView(ArtistTracksActivity.this);
                    trackView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Every track row gets the same listener instance, so they all share the
                    // activity's preview player.
                    trackView.setListener(trackViewListener);

                    trackView.setSpeakerTint(getResources().getColor(R.color.fg_color_medium_grey));
                    return new BasicViewHolder<>(trackView);
                }
                default:
                    // Only types 0 and 1 come from getItemViewType, so any other value stops with
                    // an exception.
                    throw new IllegalArgumentException("viewType: " + viewType + " is invalid");
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BasicViewHolder basicViewHolder = BasicViewHolder.class.cast(holder);
            switch (basicViewHolder.getItemViewType()) {
                case viewTypeTrack: {
                    // Position 0 is the header, so tracks start at 1
                    TrackView trackView = TrackView.class.cast(basicViewHolder.view);
                    trackView.setTrack(tracks.get(position - 1));
                    break;
                }
                case viewTypeHeader: {
                    // The header's text is fixed when it is created, so there is nothing to bind.
                    break;
                }
            }
        }

        @Override
        public final int getItemViewType(int position) {
            return position == 0 ? viewTypeHeader : viewTypeItem;
        }

        @Override
        public final int getItemCount() {
            // The extra row is the header, which stays even when there are no tracks.
            return tracks.size() + 1;
        }
    }

}
