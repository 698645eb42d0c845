/*
 * Shows hashtag search results, or trending hashtags when there is no search term, and opens a
 * hashtag's page on tap. Requests go out through the controller's HTTP client, and their callbacks
 * post controller events on the bus. The fragment receives those events on the main thread while
 * it is resumed, fills one of two adapters, and moves its loading and empty views through
 * updateState. Search terms come from SearchActivity as SearchTermAvailable events, and only the
 * visible hashtag page acts on them.
 */
package com.dalviza.melribex.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.hashtags.HashtagSearchActivity2;
import com.dalviza.melribex.client.command.GetTrendingHashTagCommand;
import com.dalviza.melribex.client.command.SearchHashtagsCommand;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.view.ObjectAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchHashtagsFragment extends SearchFragment {

    /**
     * SEARCHING, RESULTS and ERROR take effect only with a non-empty query, because updateState
     * turns every state into INIT otherwise.
     */
    private enum State { INIT, SEARCHING, RESULTS, ERROR }

    private SearchHashtagsController controller = new SearchHashtagsController();

    private String noResultsText;
    /**
     * True while the current query holds a real term, which makes INIT and ERROR show the search
     * adapter instead of trending tags.
     */
    private boolean hasSearchTerm;

    private View loadingView;
    private TextView emptyView;
    private ListView listView;

    private final ObjectAdapter<Pair<String, Long>> searchAdapter = new ObjectAdapter<Pair<String, Long>>(Pair.class) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHashtagView view = SearchHashtagView.class.cast(convertView);

            // A new row is made only when there is no view to reuse, and a reused row keeps its
            // click listener and only gets new data.
            if (null == view) {
                view = new SearchHashtagView(getActivity());
                view.setOnClickListener(itemClickListener);
            }

            view.setPair((Pair<String, Long>) getItem(position));
            view.setIndex(position);

            return view;
        }
    };

    private final ObjectAdapter<Pair<String, Long>> trendingAdapter = new ObjectAdapter<Pair<String, Long>>(Pair.class) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHashtagView view = SearchHashtagView.class.cast(convertView);

            if (null == view) {
                view = new SearchHashtagView(getActivity());
                view.setOnClickListener(itemClickListener);
                // Set once when the row is created, since only trending rows hide the counts.
                view.setIsTrendingHashtag(true);
            }

            view.setPair((Pair<String, Long>) getItem(position));
            view.setIndex(position);

            return view;
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchHashtagView view = SearchHashtagView.class.cast(v);
            String hashtag = view.pair.first;
            // Logs the pick, logs the search itself if that has not happened yet, then opens the
            // hashtag page with the tag as EXTRA_HASHTAG.
            Tracking.trackGaEvent("Explore", "Hashtags", hashtag, new CustomDimension[0]);
            trackSearch();
            // The result count comes from whichever adapter the list shows at that moment,
            // trending or search.
            Tracking.trackMpEventPairs("Search Successful",
                    "Characters Entered", query,
                    "Number of Results Displayed", listView.getAdapter().getCount(),
                    "Selected SelectionState Index", view.index,
                    "Value Selected", hashtag);

            Intent intent = new Intent(getActivity(), HashtagSearchActivity2.class);
            intent.putExtra("EXTRA_HASHTAG", hashtag);
            startActivity(intent);
        }
    };

    /**
     * Set when INIT or ERROR puts the trending adapter in place, so the next RESULTS state swaps
     * in the search adapter.
     */
    private boolean resultsAdapterPending;

    public static SearchHashtagsFragment newInstance() {
        return new SearchHashtagsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        loadingView = view.findViewById(R.id.progressLoading);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        noResultsText = getString(R.string.fg_string_no_hashtags);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(emptyView);

        listView.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final SearchHashtagsController controller = this.controller;
        HttpClient httpClient = controller.httpClient;
        // Trending tags are requested each time the activity is created, and the reply reaches the
        // fragment only as an event.
        AbstractHttpCommand command = new GetTrendingHashTagCommand();
        command.callbacks = new GetTrendingHashTagCommand.Callbacks() {
            @Override
            @ReflectionCallbacks.Callback(code = 100)
            public void onResult(List<android.util.Pair<String, Long>> hashtags) {
                // The command answers with platform pairs; the events carry support pairs.
                List<Pair<String, Long>> pairs = new ArrayList<Pair<String, Long>>(hashtags.size());
                for (android.util.Pair<String, Long> hashtag : hashtags) {
                    pairs.add(Pair.create(hashtag.first, hashtag.second));
                }
                controller.eventBus.post(new SearchHashtagsController.FindTrendingHashtagsFinishedEvent(pairs));
            }

            @Override
            public final void handleError(Throwable error) {
                super.handleError(error);
            }
        };
        httpClient.execute((HttpCommand) command);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause, so replies posted while the
        // fragment is paused never reach these handlers.
        MelribexApplication.getInstance().eventBus.register(this);
        // With an empty query this drops to INIT and shows trending tags; with a query it hides
        // the loading view and applies any pending adapter swap.
        updateState(State.RESULTS);
    }

    @Override
    public void onPause() {
        super.onPause();
        MelribexApplication.getInstance().eventBus.unregister(this);
    }

    public void onEventMainThread(SearchHashtagsController.FindHashtagsForTermStartedEvent event) {
        // Old results are cleared before the loading view appears.
        searchAdapter.clear();
        updateState(State.SEARCHING);
    }

    public void onEventMainThread(SearchHashtagsController.FindHashtagsForTermFinishedEvent event) {
        // Replies for an older term are ignored, so a slow reply for "ca" cannot fill the list
        // after the query has become "cat".
        if (event.term.equals(query)) {
            updateState(State.RESULTS);

            // The state changes before rows are added, so a reply with no hashtags leaves the list
            // empty and the empty view shows the no-results text.
            if (!event.hashtags.isEmpty()) {
                searchAdapter.addAll(event.hashtags);
            }
        }
    }

    public void onEventMainThread(SearchHashtagsController.FindTrendingHashtagsFinishedEvent event) {
        // Replaces the trending list, even while the search adapter is on screen.
        trendingAdapter.clear();
        trendingAdapter.addAll(event.hashtags);
    }

    public void onEventMainThread(SearchHashtagsController.FindHashtagsForTermFailedEvent event) {
        Toasts.showNetworkError();
        // With a query, ERROR shows the search adapter, which the started event has already
        // cleared.
        updateState(State.ERROR);
    }

    public void onEventMainThread(SearchActivity.SearchTermAvailable event) {
        // Only the visible hashtag page reacts, so a term typed for another search type does not
        // start a hashtag search.
        if (!isVisible() || !getUserVisibleHint() || event.type != SearchActivity.SearchTypes.HASHTAGS) {
            return;
        }

        query = event.term;

        if (query == null) {
            hasSearchTerm = false;
            updateState(State.INIT);
        } else {
            query = query.trim();

            // Every leading '#' is removed after trimming, so " ##cats " becomes "cats" and "##"
            // becomes empty, which shows trending tags.
            while (query.startsWith("#")) {
                query = query.substring(1);
            }

            if (Strings.isEmpty(query)) {
                hasSearchTerm = false;
                updateState(State.INIT);
            } else {
                hasSearchTerm = true;
                final SearchHashtagsController controller = this.controller;
                // The term is captured for the callbacks, so each reply names the term it answers
                // even if query has changed since.
                final String term = query;
                // Posted before the request goes out, so the list is cleared and the loading view
                // shown before any reply can arrive.
                controller.eventBus.post(new SearchHashtagsController.FindHashtagsForTermStartedEvent(term));
                HttpClient httpClient = controller.httpClient;
                SearchHashtagsCommand command = new SearchHashtagsCommand();
                command.tag = term;
                command.callbacks = new SearchHashtagsCommand.Callbacks() {
                    @Override
                    public void onResult(List<Pair<String, Long>> hashtags) {
                        controller.eventBus.post(new SearchHashtagsController.FindHashtagsForTermFinishedEvent(term, hashtags));
                    }

                    @Override
                    public final void handleError(Throwable error) {
                        controller.eventBus.post(new SearchHashtagsController.FindHashtagsForTermFailedEvent(term, error));
                    }
                };
                httpClient.execute((HttpCommand) command);
                // Allows one new Search event for this term on the next touch or item click.
                searchTracked = false;
            }
        }
    }

    private void updateState(State state) {
        // An empty query overrides the requested state: RESULTS, for example, becomes INIT and
        // shows trending tags.
        state = Strings.isEmpty(query) ? State.INIT : state;

        switch (state) {
            case INIT:
            case ERROR:
                loadingView.setVisibility(View.GONE);

                ObjectAdapter<Pair<String, Long>> adapter = hasSearchTerm ? searchAdapter : trendingAdapter;
                // The pending flag is set only when trending tags are placed here, so the first
                // RESULTS after a new term switches to search results.
                resultsAdapterPending = hasSearchTerm ? false : true;

                // setAdapter resets the list, so it is called only when the adapter actually
                // differs.
                if (adapter != listView.getAdapter()) {
                    listView.setAdapter(adapter);
                }

                break;

            case SEARCHING:
                loadingView.setVisibility(View.VISIBLE);
                break;

            case RESULTS:
                loadingView.setVisibility(View.GONE);
                if (resultsAdapterPending) {
                    listView.setAdapter(searchAdapter);
                    resultsAdapterPending = false;
                }

                break;
        }

        // The no-results text shows only when there is a query; with no query the empty view is
        // blank.
        emptyView.setText(Strings.isEmpty(query)
                ? ""
                : noResultsText);
    }

}
