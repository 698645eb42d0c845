/*
 * Shows a paged, pull-to-refresh list of top artists. Paging state lives in a CursorState that
 * survives recreation through the saved-instance bundle. refreshArtists scrolls to the top,
 * invalidates that state and fetches; fetchTopArtists requests the page after the stored cursor,
 * appends results and notifies the adapter. The adapter's near-end callback fetches the next page,
 * and a failed fetch clears the items and shows a network error. onCreate must run before
 * onCreateView, because the adapter wraps the CursorState created there.
 */
package com.dalviza.melribex.music;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.Artist;
import com.dalviza.melribex.api.music.Artists;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.client.command.GetTopArtistsCommand;
import com.dalviza.melribex.home.MainFragment;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.widget.CursorState;

import java.util.List;

public class MusicFragment extends MainFragment {

    private SwipeRefreshLayout refreshLayout;
    private TextView errorText;
    private RecyclerView artistList;
    private RecyclerView.LayoutManager layoutManager;
    private TopArtistListAdapter adapter;

    /**
     * Shared by the adapter and the fetch callbacks; pages are appended in place, so the adapter
     * sees them without being replaced.
     */
    private CursorState<Artist> artists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // The "artists" key must match the one written in onSaveInstanceState.
            artists = savedInstanceState.getParcelable("artists");
        } else {
            artists = new CursorState<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("artists", artists);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        errorText = (TextView) view.findViewById(R.id.errorText);
        // Hidden until a fetch fails.
        errorText.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            refreshArtists();
            }
        });
        artistList = (RecyclerView) view.findViewById(R.id.artistList);
        artistList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        artistList.setLayoutManager(layoutManager);
        // The adapter reads the same CursorState instance that fetch results are appended to.
        adapter = new TopArtistListAdapter(artists);
        adapter.listener = new TopArtistListAdapter.TopArtistListAdapterListener() {
            @Override
            public final void onArtistClicked(Artist artist) {
                User user = artist.getUser();
                // Verified users whose profiles are not private open the user profile; every other
                // artist opens the artist page built from the artist's own fields.
                if (user != null && user.getVerified() && !Users.isPrivate(user)) {
                    ProfileActivity.start(getActivity(), artist.getUser());
                } else {
                    ArtistProfileActivity.start(getActivity(), artist.getId(), artist.getArtistName(),
                        Artists.getAvatarUrl(artist, Integer.MAX_VALUE));
                }
            }


            @Override
            public final void onNearEnd() {
                (MusicFragment.this).fetchTopArtists();
            }
        };
        artistList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on resume only when nothing is loaded, so pages restored from the bundle or kept
        // from before are not fetched again.
        if (artists.getSize() == 0) {
            refreshArtists();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean refreshRequested = false;
        // Returns true only for the refresh item, leaving other menu items unhandled here.
        if (item.getItemId() == R.id.menu_item_refresh) {
            refreshArtists();
            refreshRequested = true;
        }
        return refreshRequested;
    }

    private void refreshArtists() {
        artistList.smoothScrollToPosition(0);
        // invalidate() runs before fetchTopArtists, so the command reads the cursor after the
        // reset.
        artists.invalidate();
        fetchTopArtists();
    }

    private void fetchTopArtists() {
        HttpClient client = HttpClient.getInstance();
        GetTopArtistsCommand command = new GetTopArtistsCommand();
        // The cursor from the previous page tells the request where to continue.
        command.afterCursor = artists.getCursor();
        command.callbacks = new GetTopArtistsCommand.Callbacks() {
            @Override
            public void onStart() {
                errorText.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onResult(List<Artist> artists, String afterCursor, boolean isFirstPage) {
                // The callback parameter shadows the field, hence the MusicFragment.this
                // qualifier; isFirstPage is passed on to appendPage unchanged.
                MusicFragment.this.artists.appendPage(artists, afterCursor, isFirstPage);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(boolean success) {
                refreshLayout.setRefreshing(false);
                if (!success) {
                    // On failure, loading is cancelled and the items cleared before the error text
                    // is shown.
                    artists.cancelLoading();
                    artists.clearItems();
                    errorText.setText(R.string.fg_string_error_network_short);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        };
        // Runs asynchronously; the callbacks above update the views when it starts, returns
        // results and finishes.
        client.executeAsync((HttpCommand) command);
    }
}
