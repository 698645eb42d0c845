/*
 * Shows one user's hidden flipagrams as a paged feed on top of AbstractFeedActivity. start packs
 * the owner id, an initial ApiCursor and the post to open at into the intent, and onCreate
 * recovers the owner id from either the id extra or a parceled User. The feed hooks then pass that
 * id to the API: createQuery watches the stored list and loadPage fetches one page per cursor.
 * onPageLoaded and onMorePageLoaded save the first and later pages, and getPositionInFeed finds a
 * post in the stored list.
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
 * Lists a user's hidden flipagrams through the hidden-feed query, load, save and append calls of
 * the Melribex API.
 */
public class HiddenFeedActivity extends AbstractFeedActivity {

    /**
     * Extra keys shared by start and onCreate; USER carries a parceled User and USER_ID a plain id
     * string.
     */
    private static final String userExtraKey = ActivityConstants.extraName("USER");
    private static final String userIdExtraKey = ActivityConstants.extraName("USER_ID");
    private static final String fromExtraKey = ActivityConstants.extraName("FROM");

    /**
     * Owner of the hidden list; every query, load, save and lookup below is keyed by it.
     */
    private String feedUserId;
    private String fromSource = null;

    public final Optional<String> getFeedName() {
        return Optional.of("HiddenFeed");
    }

    public final Optional<String> getFeedUserId() {
        return Optional.ofNullable(this.feedUserId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_hidden_flipagrams);
        // When the intent has extras, they are merged with savedInstanceState; otherwise
        // Bundles.getActivityExtras supplies the arguments.
        Bundle arguments = getIntent().getExtras() == null ? Bundles.getActivityExtras(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        this.feedUserId = arguments.getString(userIdExtraKey, null);
        User user = arguments.getParcelable(userExtraKey);
        this.fromSource = arguments.getString(fromExtraKey, null);
        // The id extra wins, and the parceled User fills in only when the id is empty. With
        // neither, the id stays null for every later call.
        if (Strings.isEmpty(this.feedUserId) && user != null) {
            this.feedUserId = user.getId();
        }
    }

    @Override
    public final QueryObservable createQuery() {
        return getMelribexApi().hiddenFlipagramsQuery(this.feedUserId);
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String str) {
        // str is the page cursor; bindToLifecycle ties the request to this activity's lifecycle.
        return getMelribexApi().getHiddenFlipagrams(this.feedUserId, str).compose(bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(Page<List<Melribex>> page) {
        // Later pages go through saveHiddenFlipagramsNextPage instead, so this call and the one below must
        // target the same owner id.
        getMelribexApi().saveHiddenFlipagramsFirstPage(this.feedUserId, page);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> page) {
        getMelribexApi().saveHiddenFlipagramsNextPage(this.feedUserId, page);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String str, PaginatedData<Melribex> paginatedData) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        // Looks up post id str under the signed-in user from requireUserId and the
        // hiddenFlipagramsFeedKey of the owner.
        return api.feedDao.positionOf(currentUserId, MelribexFeedDao.hiddenFlipagramsFeedKey(this.feedUserId), str);
    }

    /**
     * Opens the user's hidden posts at the post with this id; later pages go on from
     * nextCursor, which is null when there are none.
     */
    public static void start(Context context, String userId, @Nullable String nextCursor, String melribexId) {
        // Cursor example: nextCursor "c2" gives last "c2" with hasMore true. A null nextCursor
        // gives hasMore false, which marks the opened page as the last one.
        ApiCursor cursor = new ApiCursor();
        cursor.setLast(nextCursor);
        cursor.setHasMore(nextCursor != null);
        Intent intent = new Intent(context, HiddenFeedActivity.class)
                .putExtra(userIdExtraKey, userId)
                .putExtra(INITIAL_CURSOR_EXTRA, cursor)
                .putExtra(MELRIBEX_ID_EXTRA, melribexId);
        Activities.startActivity(context, intent);
    }
}
