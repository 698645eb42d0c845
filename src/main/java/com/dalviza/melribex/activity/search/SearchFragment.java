/*
 * Base for search result pages that logs at most one Search tracking event per query, triggered by
 * a touch on the page or called directly by a subclass.
 */
package com.dalviza.melribex.activity.search;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tracking;

public abstract class SearchFragment extends Fragment implements View.OnTouchListener {
    protected String query;
    protected boolean searchTracked = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        trackSearch();
        // Returns false so the touch still reaches the list for scrolling and clicks.
        return false;
    }

    protected final void trackSearch() {
        if (searchTracked ||  !SearchActivity.class.isInstance(getActivity())) {
            return;
        }

        // The flag is set even for an empty query, so nothing more is logged until a subclass
        // clears it.
        searchTracked = true;
        SearchActivity activity = SearchActivity.class.cast(getActivity());
        String query = this.query;

        if (!Strings.isEmpty(query)) {
            // Pager page 0 is logged as a user search, and any other page is logged as a hashtag
            // search.
            int currentItem = activity.searchViewPager.getCurrentItem();
            Tracking.trackMpEventPairs(
                    "Search",
                    new Object[]{0 == currentItem ? "user" : "hashtag", query}
            );
        }
    }
}
