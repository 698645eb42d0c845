/*
 * Shows a paginated feed for the hashtag passed in under TAG_KEY and hands all data work to
 * TagApi. onCreate reads the tag and creates tagApi. It must run before the AbstractFeedActivity
 * hooks, because createQuery, loadPage and both page callbacks use those two fields. Pages fetched
 * by loadPage are written to the cache through savePage or appendPage, and the feed is read back
 * through the query that createQuery returns.
 */
package com.dalviza.melribex.tags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.tags.TagApi;
import com.dalviza.melribex.feed.AbstractFeedActivity;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import rx.Observable;

/**
 * Shows the melribex feed for one hashtag. Every fetch, cache write and observed query is keyed
 * by tag.
 */
public class TagFeedActivity extends AbstractFeedActivity {

    /**
     * Extra key shared by start, which writes the tag, and onCreate, which reads it back.
     */
    public static final String TAG_KEY = ActivityConstants.extraName("TAG");

    private String tag;
    private TagApi tagApi;

    public final Optional<String> getScreenName() {
        return Optional.of("HashtagFeed");
    }

    public final Optional<String> getTag() {
        // Empty when the activity was started without a tag, or before onCreate has run.
        return Optional.ofNullable(tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = Bundles.getActivityExtras(this, savedInstanceState);
        this.tag = bundle.getString(TAG_KEY);

        tagApi = new TagApi(this);

        MetricsGlobals.applyProvider(this);
    }

    @Override
    public final QueryObservable createQuery() {
        return tagApi.observeTagFeed(tag);
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(final String nextPageId) {
        return tagApi.fetchTagFeed(tag, nextPageId)
                .compose(bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(final Page<List<Melribex>> response) {
        // The first page goes through savePage. Later pages go through appendPage in
        // onMorePageLoaded.
        tagApi.savePage(tag, response);
    }

    @Override
    public final void onMorePageLoaded(final Page<List<Melribex>> response) {
        tagApi.appendPage(tag, response);
    }

    public static void start(final Context context, final String tag, final Melribex cardModel) {
        // The feed opens at position 0, with cardModel passed along as the initial item.
        final Intent intent = new Intent(context, TagFeedActivity.class).putExtra(INITIAL_POSITION_EXTRA, 0);
        intent.putExtra(MELRIBEX_EXTRA, cardModel);
        intent.putExtra(TAG_KEY, tag);

        context.startActivity(intent);
    }
}
