/*
 * Shows a feed identified by a URL that arrives as an activity extra, along with optional metrics
 * location, sub-location and location id strings. onCreate reads the four values and rejects an
 * empty URL, and onSaveInstanceState writes them back under the same keys. The overrides give the
 * base feed activity its pieces. createQuery watches locally stored rows for the current user
 * under a key derived from the URL. loadPage fetches a page from the service, and the page
 * callbacks replace or extend the stored feed under that same URL, which updates what the query
 * emits.
 */
package com.dalviza.melribex.feed;

import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Strings;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ArbitraryFeedActivity extends AbstractFeedActivity {
    /**
     * Built with ActivityConstants.extraName and used both to read values in onCreate and to write
     * them in onSaveInstanceState, so the two stay in step.
     */
    private static final String feedUrlKey = ActivityConstants.extraName("FEED_URL");
    private static final String metricsLocationKey = ActivityConstants.extraName("METRICS_LOCATION");
    private static final String subLocationKey = ActivityConstants.extraName("SUB_LOCATION");
    private static final String locationIdKey = ActivityConstants.extraName("LOCATION_ID");

    private String feedUrl;
    private String metricsLocation;
    private String subLocation;
    private String locationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_flipagrams);

        // Whichever bundle Bundles.getActivityExtras returns, each value is read with a null
        // default, so a missing extra leaves its field null.
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        feedUrl = extras.getString(feedUrlKey, null);
        metricsLocation = extras.getString(metricsLocationKey, null);
        subLocation = extras.getString(subLocationKey, null);
        locationId = extras.getString(locationIdKey, null);

        // The query, the page loads and the position lookup all key on feedUrl, so creation stops
        // here with an exception when it is empty.
        if (Strings.isEmpty(feedUrl)) {
            throw new IllegalArgumentException("feedUrl can't be null");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(feedUrlKey, feedUrl);
        outState.putString(metricsLocationKey, metricsLocation);
        outState.putString(subLocationKey, subLocation);
        outState.putString(locationIdKey, locationId);
    }

    @Override
    public final Optional<String> location() {
        // The metrics location extra is exposed as location(). It is empty when the extra was not
        // supplied.
        return Optional.ofNullable(metricsLocation);
    }

    @Override
    public final Optional<String> subLocation() {
        return Optional.ofNullable(subLocation);
    }

    @Override
    public final Optional<String> locationId() {
        return Optional.ofNullable(locationId);
    }

    // Reload unless the launching intent carries an initial cursor
    @Override
    protected final boolean needsReload() {
        // With no intent or no extras, the chain is empty and the base class decides. Extras that
        // hold INITIAL_CURSOR_EXTRA give false, and extras without it give true.
        return Optional.ofNullable(getIntent())
                .map(Intent::getExtras)
                .map(b -> b.get(INITIAL_CURSOR_EXTRA) == null)
                .orElse(super.needsReload());
    }

    @Override
    public final QueryObservable createQuery() {
        MelribexApi api = getMelribexApi();
        // getPositionInFeed uses the same user id and feedKey(feedUrl), so positions are looked up
        // in the rows this query watches.
        return api.feedDao.watchFeed(MelribexApi.requireUserId(), MelribexFeedDao.feedKey(feedUrl));
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String firstPageCursor) {
        MelribexApi api = getMelribexApi();
        // The request runs on the io scheduler and passes through the RxErrors transformer and
        // then AbstractApi$$Lambda$10 before its Page is extracted. bindToLifecycle ties the
        // subscription to this activity's lifecycle.
        return api.melribexService.getArbitraryMelribexFeed(feedUrl, firstPageCursor, null).subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(api.context)).compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(MelribexApi.extractPage())
                .compose(this.<Page<List<Melribex>>>bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(Page<List<Melribex>> page) {
        // A first page replaces the stored feed for this URL, while onMorePageLoaded appends to
        // it. Rows from an earlier load are therefore dropped only on a first page.
        getMelribexApi().replaceFeed(feedUrl, page.data);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> page) {
        getMelribexApi().appendFeed(feedUrl, page.data);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String cursor, PaginatedData<Melribex> initialPage) {
        MelribexApi api = getMelribexApi();
        return api.feedDao.positionOf(MelribexApi.requireUserId(), MelribexFeedDao.feedKey(feedUrl), cursor);
    }

    @Override
    public final boolean isRefreshEnabled() {
        // Refresh is reported as unavailable for every feed shown here.
        return false;
    }
}
