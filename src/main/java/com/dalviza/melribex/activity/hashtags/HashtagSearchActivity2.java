/*
 * Lists a hashtag's melribexes natively, one page at a time, in a ListView with pull-to-refresh.
 * The hashtag extra has its leading '#' characters removed and becomes the name on a ChannelInfo,
 * which the adapter hands to the shared detail listener. reload clears the list and resets the
 * cursor, then loadResults sends a SearchHashTagCommand. Its callback stores the next cursor and
 * the has-more flag, appends the rows and stops the refresh spinner. The adapter reports each
 * bound row back through onItemPosition, which asks for the next page near the end. onResume and
 * onPause start and stop auto-play and the detail listener.
 */
package com.dalviza.melribex.activity.hashtags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.channel.ChannelInfo;
import com.dalviza.melribex.client.command.SearchHashTagCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.util.AutoPlayer;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;

import java.util.List;

public class HashtagSearchActivity2 extends RxBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, HashtagSearchMelribexAdapter.OnListItemPositionListener {

    // views
    private ListView                           listView;
    private HashtagSearchMelribexAdapter      adapter;

    private boolean hasMore;
    private String  hashtag;
    private String  nextCursor;
    private ChannelInfo                           channelInfo;
    private SwipeRefreshLayout                    swipeRefreshLayout;
    private AutoPlayer                            autoPlayer;
    private MelribexDetailViewListenerAdapter detailListener;

    /**
     * Only the hashtag extra is set here, so onCreate builds a fresh ChannelInfo instead of
     * receiving one. The slide transition runs after the activity is launched.
     */
    public static void start(Activity activity, String hashtag) {
        activity.startActivity(new Intent(activity, HashtagSearchActivity2.class)
                .putExtra("EXTRA_HASHTAG", hashtag));
        activity.overridePendingTransition(R.anim.fg_slide_in_from_right, R.anim.fg_slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_search_2);
        configureActionBar(false, true);

        autoPlayer = new AutoPlayer(this);

        channelInfo = getIntent().getParcelableExtra("EXTRA_CHANNEL_INFO");
        // The intent must carry extras and a non-null hashtag; otherwise getExtras or
        // trimHashPrefix throws.
        hashtag = trimHashPrefix(getIntent().getExtras().getString("EXTRA_HASHTAG"));
        // A ChannelInfo passed in keeps its other fields but has its name overwritten with the
        // trimmed hashtag.
        if(channelInfo != null) {
            channelInfo.name = hashtag;
        } else {
            channelInfo = new ChannelInfo();
            channelInfo.name = hashtag;
        }
        // The hashtag is already trimmed, so the second trim changes nothing: "##cats" gives the
        // title "#cats".
        setTitle(String.format("#%s", trimHashPrefix(hashtag)));

        listView = (ListView) findViewById(R.id.hashtag_search_result);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(this);

        detailListener = new MelribexDetailViewListenerAdapter(HashtagSearchActivity2.this,
                MelribexDetailViewListenerAdapter.Container.HashtagSearch, this);
        // The adapter's constructor also writes channelInfo into detailListener, so the listener
        // must be built first.
        adapter = new HashtagSearchMelribexAdapter(HashtagSearchActivity2.this, autoPlayer,
                Melribex.class, channelInfo, detailListener);
        adapter.positionListener = this;
        listView.setAdapter(adapter);

        // The first page is requested as soon as the views exist.
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play is refreshed against the adapter on each resume, and paused items stop in
        // onPause.
        autoPlayer.refreshAdapter(adapter);
        adapter.detailListener.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        autoPlayer.stopAutoPlaying2();
        adapter.detailListener.onStop();
    }

    private static String trimHashPrefix(String hashtag) {
        while (hashtag.startsWith("#")) {
            hashtag = hashtag.substring(1);
        }
        return hashtag;
    }

    /**
     * A null cursor requests the first page. Clearing before the load makes a refresh replace the
     * list instead of appending to it.
     */
    private void reload() {
        hasMore = true;
        nextCursor = null;
        adapter.clear();
        loadResults();
    }

    /**
     * Each call sends a new command with whatever nextCursor holds at that moment.
     */
    private void loadResults() {
        HttpClient httpClient = MelribexApplication.getInstance().httpClient;
        SearchHashTagCommand command = new SearchHashTagCommand();
        command.hashTag = hashtag;
        command.afterCursor = nextCursor;
        command.callbacks = new SearchHashTagCommand.Callbacks() {
            @Override
            @ReflectionCallbacks.Callback(code = 100)
            public void onResult(List<Melribex> flipagrams, String cursor, boolean hasMoreResults) {
                // The returned cursor and flag govern the next page request made from
                // onItemPosition.
                nextCursor = cursor;
                hasMore = hasMoreResults;
                adapter.addAll(flipagrams);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public final void handleError(Throwable e) {
                // On error only the spinner stops. The cursor and hasMore are unchanged, so a
                // later bind near the end asks for the same page again.
                super.handleError(e);
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        httpClient.execute((HttpCommand) command);

    }

    @Override
    public final void onItemPosition(int position) {
        // A load is requested when five or fewer rows remain from the bound position. For example,
        // with 20 rows, position 16 leaves 4 and loads, while position 14 leaves 6 and does not.
        if (hasMore) {
            int count = adapter.getCount();
            int remaining = count - position;
            if (remaining <= 5) {
                loadResults();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the same reset-and-load path as onCreate.
        reload();
    }
}
