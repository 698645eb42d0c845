package com.dalviza.melribex.feed;

import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$23;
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

/**
 * Shows a server feed identified only by a URL. That URL keys the cache query, the network load
 * and the replace/append writes, so every path depends on it.
 */
public class ArbitraryFeedActivity extends AbstractFeedActivity {
    private static final String feedUrlKey = ActivityConstants.extraKey("FEED_URL");
    private static final String metricsLocationKey = ActivityConstants.extraKey("METRICS_LOCATION");
    private static final String subLocationKey = ActivityConstants.extraKey("SUB_LOCATION");
    private static final String locationIdKey = ActivityConstants.extraKey("LOCATION_ID");

    private String feedUrl;
    private String metricsLocation;
    private String subLocation;
    private String locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_flipagrams);

        // On first launch this reads the intent extras; after recreation it reads the saved state.
        // onSaveInstanceState writes the same four keys, so both paths read the same way.
        Bundle extras = Bundles.extrasOrState(this, savedInstanceState);
        feedUrl = extras.getString(feedUrlKey, null);
        metricsLocation = extras.getString(metricsLocationKey, null);
        subLocation = extras.getString(subLocationKey, null);
        locationId = extras.getString(locationIdKey, null);

        // Stop here when there is no URL, because every later step would have no feed key. A null
        // or empty URL both end here.
        if (Strings.isEmpty(feedUrl)) {
            throw new IllegalArgumentException("feedUrl can't be null");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads. Otherwise a recreated activity loses its
        // URL and throws.
        outState.putString(feedUrlKey, feedUrl);
        outState.putString(metricsLocationKey, metricsLocation);
        outState.putString(subLocationKey, subLocation);
        outState.putString(locationIdKey, locationId);
    }

    @Override
    public final Optional<String> getMetricsLocation() {
        return Optional.b(metricsLocation);
    }

    @Override
    public final Optional<String> getSubLocation() {
        return Optional.b(subLocation);
    }

    @Override
    public final Optional<String> getLocationId() {
        return Optional.b(locationId);
    }

    // Reload unless the launching intent carries an initial cursor
    @Override
    protected final boolean needsReload() {
        return Optional.b(getIntent())
                .a(Intent::getExtras)
                .a(b -> b.get(INITIAL_CURSOR_EXTRA) == null)
                .c(super.needsReload());
    }

    @Override
    protected final QueryObservable createQuery() {
        // The query is scoped to the current user and feedKey(feedUrl). getPositionInFeed uses the
        // same pair, so the positions it returns match the rows this query yields.
        MelribexApi api = getMelribexApi();
        return api.feedDao.queryFeed(MelribexApi.currentUserId(), MelribexFeedDao.feedKey(feedUrl));
    }

    @Override
    protected final Observable<Page<List<Melribex>>> loadPage(String firstPageCursor) {
        MelribexApi api = getMelribexApi();
        // bindToLifecycle comes last so the whole chain stops with this activity.
        return api.melribexService.getArbitraryMelribexFeed(feedUrl, firstPageCursor, null).b(Schedulers.d())
                .a(RxErrors.handle(api.context)).a(AbstractApi$$Lambda$10.a()).f(MelribexApi$$Lambda$23.a())
                .a(bindToLifecycle());
    }

    @Override
    protected final void onPageLoaded(Page<List<Melribex>> page) {
        // The first page replaces the cached feed and later pages append to it. Swapping these
        // would drop or duplicate rows.
        getMelribexApi().replaceFeed(feedUrl, page.data);
    }

    @Override
    protected final void onMorePageLoaded(Page<List<Melribex>> page) {
        getMelribexApi().appendFeed(feedUrl, page.data);
    }

    @Override
    protected final int getPositionInFeed(@Nonnull String cursor, PaginatedData<Melribex> initialPage) {
        MelribexApi api = getMelribexApi();
        return api.feedDao.positionOf(MelribexApi.currentUserId(), MelribexFeedDao.feedKey(feedUrl), cursor);
    }

    @Override
    public final boolean isRefreshEnabled() {
        // Pull-to-refresh is off, so reloading happens only as needsReload decides.
        return false;
    }
}
