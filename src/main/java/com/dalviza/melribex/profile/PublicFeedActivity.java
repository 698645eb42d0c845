/*
 * Shows one user's public flipagrams as a paged feed on AbstractFeedActivity. start puts the owner
 * id, an initial ApiCursor and the post to open at into the intent, and onCreate takes the owner
 * id back from the id extra or a parceled User. createQuery, loadPage and both page-save hooks go
 * through MelribexApi methods keyed by that owner id. getPositionInFeed reads feedDao directly
 * under the signed-in user and the publicFlipagramsFeedKey of the owner.
 */
package com.dalviza.melribex.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.AbstractFeedActivity;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Strings;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;

/**
 * Lists a user's public flipagrams through the public-feed calls of the Melribex API. Refresh is
 * disabled for this feed.
 */
public class PublicFeedActivity extends AbstractFeedActivity {

    /**
     * start sets only the id key; onCreate also accepts a parceled User under the USER key.
     */
    private static final String userExtraKey = ActivityConstants.extraName("USER");
    private static final String userIdExtraKey = ActivityConstants.extraName("USER_ID");
    private static final String fromExtraKey = ActivityConstants.extraName("FROM");

    /**
     * Owner of the listed posts; stays null when neither extra supplies an id.
     */
    private String feedUserId;
    private String fromSource = null;
    private String sourceTag = null;

    public final Optional<String> getFeedName() {
        return Optional.of("PublicFeed");
    }

    public final Optional<String> getFeedUserId() {
        return Optional.ofNullable(this.feedUserId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_public_flipagrams);
        // With intent extras, they are merged with savedInstanceState; without them,
        // Bundles.getActivityExtras supplies the arguments.
        Bundle arguments = getIntent().getExtras() == null ? Bundles.getActivityExtras(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        this.feedUserId = arguments.getString(userIdExtraKey, null);
        User user = arguments.getParcelable(userExtraKey);
        this.fromSource = arguments.getString(fromExtraKey, null);
        // The id extra wins; the User only fills in an empty id.
        if (Strings.isEmpty(this.feedUserId) && user != null) {
            this.feedUserId = user.getId();
        }
    }

    @Override
    public final QueryObservable createQuery() {
        return getMelribexApi().watchMelribexFeed(this.feedUserId);
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String str) {
        // str is the cursor of the page to fetch; the request is bound to the activity lifecycle.
        return getMelribexApi().getUserFlipagrams(this.feedUserId, str).compose(bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(Page<List<Melribex>> page) {
        getMelribexApi().insertFeedPage(this.feedUserId, page);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> page) {
        // Appends to the same owner's cached list that insertFeedPage writes the first page
        // into.
        getMelribexApi().updateFeedPage(this.feedUserId, page);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String melribexId, PaginatedData<Melribex> paginatedData) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        // Position of the post melribexId under the signed-in user and the publicFlipagramsFeedKey
        // of the owner.
        return api.feedDao.positionOf(currentUserId, MelribexFeedDao.publicFlipagramsFeedKey(this.feedUserId), melribexId);
    }

    @Override
    public final boolean isRefreshEnabled() {
        return false;
    }

    /**
     * Opens the user's public posts at the post with this id; later pages go on from
     * nextCursor, which is null when there are none.
     */
    public static void start(Context context, String userId, @Nullable String nextCursor, String melribexId) {
        // nextCursor "c2" yields last "c2" and hasMore true. A null nextCursor yields hasMore
        // false, so the opened page is marked as the last.
        ApiCursor cursor = new ApiCursor();
        cursor.setLast(nextCursor);
        cursor.setHasMore(nextCursor != null);
        Intent intent = new Intent(context, PublicFeedActivity.class)
                .putExtra(userIdExtraKey, userId)
                .putExtra(INITIAL_CURSOR_EXTRA, cursor)
                .putExtra(MELRIBEX_ID_EXTRA, melribexId);
        Activities.startActivity(context, intent);
    }
}
