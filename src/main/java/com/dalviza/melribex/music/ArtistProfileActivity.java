/*
 * Shows one artist: a collapsing toolbar titled with the artist name, an ArtistProfileView header,
 * and a single RecyclerView whose rows are a "top songs" header, the artist's tracks, a
 * Popular/Trending tab strip and then the items of whichever of two paged CursorState feeds is
 * current. onCreate restores or creates both feeds, and onResume calls loadArtist, which fetches
 * the artist with its tracks and the first page of each feed in parallel. The adapter reads the
 * shared tracks list and currentFlipagrams directly, so each change to either is followed by
 * notifyDataSetChanged, and binding rows can request a feed's next page.
 */
package com.dalviza.melribex.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.client.command.GetArtistCommand;
import com.dalviza.melribex.client.command.GetArtistPopularFeedCommand;
import com.dalviza.melribex.client.command.GetArtistTrendingFeedCommand;
import com.dalviza.melribex.dialog.TweetDialogFragment;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.Coachmark;
import com.dalviza.melribex.view.ListHeaderView;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.CursorState;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist page with a collapsing header for the artist profile, then one list holding the top
 * tracks and a popular or trending melribex feed, switched by tabs.
 */
public class ArtistProfileActivity extends RxBaseActivity {
    /**
     * Extra keys shared by createIntent and onSaveInstanceState, so onCreate reads the artist id,
     * name and avatar the same way from a launch intent or from a saved state.
     */
    public static final String EXTRA_ARTIST_ID = ActivityConstants.extraName("ARTIST_ID");
    public static final String EXTRA_ARTIST_NAME = ActivityConstants.extraName("ARTIST_NAME");
    public static final String EXTRA_ARTIST_AVATAR_URL = ActivityConstants.extraName("ARTIST_AVATAR_URL");

    private ArtistProfileView artistProfileView;
    RecyclerView feedRecyclerView;
    private CollapsingToolbarLayout collapsingToolbar;

    private ArtistProfileAdapter feedAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Builds the launch intent with createIntent and starts it through Activities; the name and
     * avatar passed here are shown before the artist itself is fetched.
     */
    public static void start(final Activity activity, final String artistId, final String artistName, final Uri url) {
        Activities.startActivity(activity, createIntent(activity, artistId, artistName, url));
    }

    public static Intent createIntent(final Context context,
                                      final String artistId,
                                      final String artistName,
                                      final Uri artistAvatarUrl) {
        return new Intent(context, ArtistProfileActivity.class)
                .putExtra(EXTRA_ARTIST_ID, artistId)
                .putExtra(EXTRA_ARTIST_NAME, artistName)
                .putExtra(EXTRA_ARTIST_AVATAR_URL, artistAvatarUrl);
    }

    /**
     * Maps adapter positions onto four row kinds. With 3 tracks and 10 feed items, position 0 is
     * the header, 1 to 3 are tracks (tracks.get(position - 1)), 4 is the tab strip, and 5 to 14
     * are feed items 0 to 9, for a count of 3 + 10 + 2 = 15. With no tracks yet, the tab strip
     * sits at position 1.
     */
    class ArtistProfileAdapter extends RecyclerView.Adapter {

        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder; any other
         * value makes onCreateViewHolder throw.
         */
        private final int headerViewType = 0;
        private final int trackViewType = 1;
        private final int tabsViewType = 2;
        private final int melribexViewType = 3;

        /**
         * Offsets used in position arithmetic: trackItemType is the one header row before the
         * tracks, and tabItemType is the two fixed rows (header and tabs) added in getItemCount
         * and subtracted to get a feed index. Each has the same value as a view type, and
         * onBindViewHolder compares view types against trackItemType.
         */
        private final int trackItemType = 1;
        private final int tabItemType = 2;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            BasicViewHolder vh;
            switch (viewType) {
                case headerViewType:
                    ListHeaderView headerView = new ListHeaderView(ArtistProfileActivity.this);
                    headerView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerView.setHeaderText(R.string.fg_string_top_songs);
                    headerView.setCallToActionText(R.string.fg_string_more);
                    // Tapping the header opens the full track list for the artist id and name the
                    // activity holds at the time of the tap.
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArtistTracksActivity.start(ArtistProfileActivity.this, artistId, artistName);
                        }
                    });
                    vh = new BasicViewHolder<>(headerView);
                    break;
                case trackViewType:
                    final TrackView v = new TrackView(ArtistProfileActivity.this);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // trackViewListener is read here when a track row is first created, so it must
                    // be assigned in onCreate before the list lays out its rows.
                    v.setListener(trackViewListener);
                    v.setSpeakerTint(ArtistProfileActivity.this.getResources().getColor(R.color.fg_color_medium_grey));
                    vh = new BasicViewHolder<>(v);
                    break;
                case tabsViewType:
                    TabLayout tabLayout = (TabLayout) View.inflate(ArtistProfileActivity.this, R.layout.layout_tabs, null);
                    tabLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.fg_string_popular));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.fg_string_trending));
                    // Tab 0 is the popular feed and tab 1 the trending feed; the identity checks
                    // skip the swap when that feed is already current.
                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public final void onTabSelected(TabLayout.Tab tab) {
                            if (tab.getPosition() == 0 && currentFlipagrams != popularFlipagrams) {
                                setCurrentFeed(popularFlipagrams);
                            } else if (tab.getPosition() == 1 && currentFlipagrams != trendingFlipagrams) {
                                setCurrentFeed(trendingFlipagrams);
                            }
                        }

                        // Reselecting a tab sets its feed even when it is already current, which
                        // refreshes the whole list, and scrolls back to the first row.
                        @Override
                        public final void onTabReselected(TabLayout.Tab tab) {
                            if (tab.getPosition() == 0) {
                                setCurrentFeed(popularFlipagrams);
                            } else if (tab.getPosition() == 1) {
                                setCurrentFeed(trendingFlipagrams);
                            }
                            feedRecyclerView.smoothScrollToPosition(0);
                        }

                        @Override
                        public final void onTabUnselected(TabLayout.Tab tab) {
                        }
                    });
                    vh = new BasicViewHolder<>(tabLayout);
                    break;
                // Feed items are shown as a plain TextView holding the item id, which
                // onBindViewHolder sets.
                case melribexViewType:
                    vh = new BasicViewHolder<>(new TextView(ArtistProfileActivity.this));
                    break;
                default:
                    throw new IllegalArgumentException("viewType: " + viewType + " is invalid");
            }
            return vh;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
            BasicViewHolder basicViewHolder = (BasicViewHolder) vh;
            // Each bind asks the current feed whether this position should trigger its next page,
            // so only the feed on screen pages while scrolling. The position passed is the adapter
            // position, which counts the header and the tracks.
            if (currentFlipagrams == popularFlipagrams && popularFlipagrams.shouldLoadMore(position)) {
                loadPopularFeed();
            } else if (currentFlipagrams == trendingFlipagrams && trendingFlipagrams.shouldLoadMore(position)) {
                loadTrendingFeed();
            }
            if (basicViewHolder.getItemViewType() == trackItemType) {
                TrackView trackView = TrackView.class.cast(basicViewHolder.view);
                trackView.setTrack(tracks.get(position - 1));
            } else if (basicViewHolder.getItemViewType() == tabsViewType) {
                // Keeps the tab strip in step with currentFlipagrams when it is rebound, for
                // example after a state restore or after loadArtist switches back to popular.
                // Selecting only a tab that is not already selected keeps the reselect handler,
                // which scrolls to the top, from firing.
                TabLayout.Tab tab = TabLayout.class.cast(basicViewHolder.view).getTabAt(currentFlipagrams == popularFlipagrams ? 0 : 1);
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }
            } else if (basicViewHolder.getItemViewType() == melribexViewType) {
                // The feed index is the position minus the tracks and the two fixed rows; with 3
                // tracks, position 5 reads item 0.
                Melribex melribex = currentFlipagrams.getItem(position - tracks.size() - tabItemType);
                TextView textView = TextView.class.cast(basicViewHolder.view);
                textView.setText("Melribex: " + melribex.getId());
            }
        }

        @Override
        public final int getItemViewType(final int position) {
            // The header is at 0, tracks while the position is below tracks.size() + 1, the tabs
            // exactly at tracks.size() + 1, and feed rows after that. tracks.size() is read on
            // every call, so replacing tracks shifts every later row.
            return (position == 0)
                    ? headerViewType
                    : (position < tracks.size() + trackItemType)
                    ? trackViewType
                    : (position == tracks.size() + 1)
                    ? tabsViewType
                    : melribexViewType;

        }

        /**
         * Needs to be + 2 to take into account the "tracks" header and the extra "tabs" header
         */
        @Override
        public final int getItemCount() {
            return tracks.size() + currentFlipagrams.getSize() + tabItemType;
        }
    }

    @Override
    @TargetApi(21)
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_profile);
        ButterKnife.bind(this);
        configureActionBar(false, true);
        // From API 21 the window draws the status bar background, and it is set fully transparent
        // so the collapsing header shows under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(0, 0, 0, 0));
        }

        // Both feeds come back from the saved bundle. currentIsPopular, defaulting to true,
        // decides which restored instance becomes current, because the saved state holds a flag
        // rather than the feed reference.
        if (savedInstanceState != null) {
            trendingFlipagrams = savedInstanceState.getParcelable("trendingFlipagrams");
            popularFlipagrams = savedInstanceState.getParcelable("popularFlipagrams");
            currentFlipagrams = savedInstanceState.getBoolean("currentIsPopular", true) ? popularFlipagrams : trendingFlipagrams;
        } else {
            // A fresh start begins with two empty feeds and popular current; their pages are
            // loaded by onResume through loadArtist.
            trendingFlipagrams = new CursorState<>();
            popularFlipagrams = new CursorState<>();
            currentFlipagrams = popularFlipagrams;
        }

        previewPlayer = new PreviewPlayer(this);

        // onSaveInstanceState writes the id, name and avatar under these same extra keys, so these
        // reads work for a launch or a restore.
        final Bundle args = Bundles.getActivityExtrasOrEmpty(this, savedInstanceState);
        artistId = args.getString(EXTRA_ARTIST_ID);
        artistName = args.getString(EXTRA_ARTIST_NAME);
        artistAvatarUri = args.getParcelable(EXTRA_ARTIST_AVATAR_URL);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The name from the intent is shown until the result of loadArtist replaces it.
        collapsingToolbar.setTitle(artistName);

        artistProfileView = (ArtistProfileView) findViewById(R.id.artistProfileView);
        // Starts loading the avatar from the intent URI before the artist is fetched; setArtist
        // later loads an avatar URL sized to the image view.
        artistProfileView.setArtistImageUri(artistAvatarUri);
        artistProfileView.setListener(new ArtistProfileView.ArtistProfileListener() {
            @Override
            public final void onProfileClick(final Artist artist) {
                ProfileActivity.start(ArtistProfileActivity.this, artist.getUser());
            }

            // Tapping the likes count shows a coachmark on it each time (EachTime policy), placed
            // south of the count, with east and then west as fallbacks.
            @Override
            public final void onLikesCountClick(final ArtistProfileView artistProfileView) {
                int startColor = artistProfileView.getResources().getColor(R.color.fg_color_melribex_red);
                int endColor = artistProfileView.getResources().getColor(android.R.color.white);
                Coachmark coachmark = new Coachmark(ArtistProfileActivity.this, "ArtistProfileView-num-likes-post", startColor, endColor);
                coachmark.textSize = 16.0f;
                coachmark.showPolicy = Coachmark.ShowPolicy.EachTime;
                Coachmark.Target target = new Coachmark.Target(artistProfileView.findViewById(R.id.likesCount));
                target.highlight();
                target.direction = Coachmark.Target.Direction.South;
                coachmark.addTarget(target.withFirstFallback(Coachmark.Target.Direction.East)
                        .withSecondFallback(Coachmark.Target.Direction.West)
                        .withText(R.string.fg_string_artist_like_coach_mark))
                        .show();
            }
        });
        {
            // A second coachmark on the likes count, with its own key and text about the artist's
            // total likes, is shown as the page is created and keeps the Coachmark's default show
            // policy.
            View view = artistProfileView;
            int startColor = view.getResources().getColor(R.color.fg_color_melribex_red);
            int endColor = view.getResources().getColor(android.R.color.white);
            Coachmark coachmark = new Coachmark(ArtistProfileActivity.this, "ArtistProfileView-num-likes", startColor, endColor);
            coachmark.textSize = 16.0f;
            Coachmark.Target target = new Coachmark.Target(view.findViewById(R.id.likesCount));
            target.highlight();
            target.direction = Coachmark.Target.Direction.South;
            coachmark.addTarget(target.withFirstFallback(Coachmark.Target.Direction.East)
                    .withSecondFallback(Coachmark.Target.Direction.West)
                    .withText(R.string.fg_string_total_number_fg_likes_by_artist))
                    .show();
        }

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedRecyclerView = (RecyclerView) findViewById(R.id.artistFeed);
        feedRecyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before the setCurrentFeed call at the end of onCreate, which
        // calls notifyDataSetChanged on it.
        feedAdapter = new ArtistProfileAdapter();
        feedRecyclerView.setAdapter(feedAdapter);

        // Track rows play previews through the shared previewPlayer and report the artist page as
        // their entry point; the page name is set again when the artist loads.
        trackViewListener = new TrackViewListenerAdapter(this, MelribexStartedEvent.EntryPoint.ArtistPage, previewPlayer);
        trackViewListener.artistPageName = artistName;

        setCurrentFeed(popularFlipagrams);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ARTIST_ID, artistId);
        outState.putString(EXTRA_ARTIST_NAME, artistName);
        outState.putParcelable("trendingFlipagrams", trendingFlipagrams);
        outState.putParcelable("popularFlipagrams", popularFlipagrams);
        // The current feed is saved as a flag because onCreate must point currentFlipagrams at the
        // restored popular or trending instance so the == checks keep working.
        outState.putBoolean("currentIsPopular", currentFlipagrams == popularFlipagrams);
        outState.putParcelable(EXTRA_ARTIST_AVATAR_URL, artistAvatarUri);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        Menus.setVisible(menu, R.id.menu_item_share, true);
        Menus.setVisible(menu, R.id.menu_item_refresh, true);
        return result;
    }

    /**
     * Two paged feeds, with currentFlipagrams pointing at one of them; the code compares them with
     * == to tell which one is shown.
     */
    CursorState<Melribex> trendingFlipagrams;
    CursorState<Melribex> popularFlipagrams;
    private CursorState<Melribex> currentFlipagrams;

    /**
     * Each resume refetches the artist, its tracks and the first page of both feeds, without
     * moving the scroll position.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadArtist(false);
    }

    @Override
    public void onPause() {
        // Stops any preview playback while the page is not in front; onDestroy releases the
        // player.
        super.onPause();
        previewPlayer.resetPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previewPlayer.release();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result for request code 1235, the returned SHARE_TEXT extra is shown in a
        // TweetDialogFragment.
        if (resultCode == RESULT_OK && requestCode == 1235) {
            String s = data.getStringExtra("SHARE_TEXT");
            TweetDialogFragment.newInstance(s).show(getSupportFragmentManager(), "TWITTER");
        }
    }

    @Override
    public final boolean handleRefresh() {
        // Refresh does the same reload as onResume but also scrolls the list to the top.
        loadArtist(true);
        return true;
    }

    @Override
    public final boolean handleShare() {
        // The share text is the formatted string resource filled with the artist name and a link
        // made of the dotcom base URL, /explore/music/ and the artist id. It is sent as a
        // plain-text ACTION_SEND, both as title and as text.
        String artistUrl = Prefs.getDotcomBaseUrl() + "/explore/music/" + artistId;
        String format = String.format(getString(R.string.fg_string_sharing_artist_profile), artistName, artistUrl);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TITLE, format)
                .putExtra(Intent.EXTRA_TEXT, format)
            .setType("text/plain");
        Activities.startActivity(this, intent);
        return true;
    }

    /**
     * Reloads the page. It shows the popular feed and invalidates both CursorStates before the
     * page requests read their cursors. It then starts three async requests: the artist with its
     * tracks, and a page of each feed. clearCache only decides whether the list jumps to the top.
     */
    private void loadArtist(final boolean clearCache) {
        setCurrentFeed(popularFlipagrams);
        if (clearCache) {
            feedRecyclerView.scrollToPosition(0);
        }
        popularFlipagrams.invalidate();
        trendingFlipagrams.invalidate();
        // The command's fields are set in an instance initializer of an anonymous subclass. Inside
        // it, bare names refer to the command's own fields, which is why the activity's id is
        // qualified with ArtistProfileActivity.this.
        HttpClient.getInstance().executeAsync(new GetArtistCommand() {{
                artistId = ArtistProfileActivity.this.artistId;
                callbacks = new Callbacks() {
                    @Override
                    public void onResult(Artist resultArtist, List<Track> resultTracks) {
                        artistName = resultArtist.getArtistName();
                        trackViewListener.artistPageName = artistName;
                        tracks = resultTracks;
                        collapsingToolbar.setTitle(artistName);
                        artistProfileView.setArtist(resultArtist);
                        feedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onArtistNotAvailable() {
                        new AlertDialog.Builder(ArtistProfileActivity.this)
                                .setMessage(R.string.fg_string_artist_not_available)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                })
                                .show();
                    }
                };
            }}
        );

        loadPopularFeed();
        loadTrendingFeed();
    }

    String artistName;
    String artistId;
    /**
     * Starts empty so the adapter can count and lay out the header, tabs and feed before the
     * artist loads.
     */
    private List<Track> tracks = new ArrayList<>();

    /**
     * Requests the next popular page after the stored cursor. A result is appended with its new
     * cursor and hasMore flag and the list refreshed; a failed request calls cancelLoading on that
     * feed.
     */
    private void loadPopularFeed() {
        HttpClient.getInstance().executeAsync(new GetArtistPopularFeedCommand() {{
                artistId = ArtistProfileActivity.this.artistId;
                afterCursor = popularFlipagrams.getCursor();
                callbacks = new Callbacks() {
                    @Override
                    public void onResult(final List<Melribex> result, final String cursor, final boolean hasMore) {
                        popularFlipagrams.appendPage(result, cursor, hasMore);
                        feedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(final boolean success) {
                        if (! success) {
                            popularFlipagrams.cancelLoading();
                        }
                    }
                };
            }}
        );
    }

    /**
     * Works like loadPopularFeed, but for the trending feed and its cursor.
     */
    private void loadTrendingFeed() {
        HttpClient.getInstance().executeAsync(new GetArtistTrendingFeedCommand() {{
                artistId = ArtistProfileActivity.this.artistId;
                afterCursor = trendingFlipagrams.getCursor();
                callbacks = new Callbacks() {
                    @Override
                    public void onResult(final List<Melribex> result, final String cursor, final boolean hasMore) {
                        trendingFlipagrams.appendPage(result, cursor, hasMore);
                        feedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish(final boolean success) {
                        if (! success) {
                            trendingFlipagrams.cancelLoading();
                        }
                    }
                };
            }}
        );
    }

    /**
     * Switching feeds changes the item count and every feed row, so the whole adapter is refreshed
     * rather than a range.
     */
    private void setCurrentFeed(final CursorState<Melribex> feed) {
        currentFlipagrams = feed;
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Created in onCreate, reset in onPause and released in onDestroy.
     */
    private PreviewPlayer previewPlayer = null;
    private Uri artistAvatarUri;
    private TrackViewListenerAdapter trackViewListener;
}
