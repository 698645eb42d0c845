/*
 * Shows one user's reflips as a paged feed on AbstractFeedActivity, addressing the API's feedDao
 * and service directly. start places the owner id, an initial ApiCursor and the post to open at in
 * the intent, and onCreate reads the owner id back from the id extra or a parceled User. loadPage
 * fetches pages by cursor from api.service, and onPageLoaded and onMorePageLoaded store them.
 * createQuery watches the stored list and getPositionInFeed finds a post in it.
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
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$8;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.AbstractFeedActivity;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Strings;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;

import javax.annotation.Nonnull;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ReflipFeedActivity extends AbstractFeedActivity {

    /**
     * onCreate accepts the owner as an id string or a parceled User; start writes only the id key.
     */
    private static final String userExtraKey = ActivityConstants.extraName("USER");
    private static final String userIdExtraKey = ActivityConstants.extraName("USER_ID");
    private static final String fromExtraKey = ActivityConstants.extraName("FROM");

    /**
     * Owner of the reflips; null when neither extra supplies one, and passed as is to every key
     * and request.
     */
    private String feedUserId;
    private String fromSource = null;

    public final Optional<String> getFeedName() {
        return Optional.of("ReflipFeed");
    }

    public final Optional<String> getFeedUserId() {
        return Optional.ofNullable(this.feedUserId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_reflips);
        // Intent extras, when present, are merged with savedInstanceState; otherwise
        // Bundles.getActivityExtras provides the arguments.
        Bundle arguments = getIntent().getExtras() == null ? Bundles.getActivityExtras(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        this.feedUserId = arguments.getString(userIdExtraKey, null);
        User user = arguments.getParcelable(userExtraKey);
        this.fromSource = arguments.getString(fromExtraKey, null);
        // An id extra takes precedence; the User's id is used only if Strings.isEmpty reports the
        // id empty.
        if (Strings.isEmpty(this.feedUserId) && user != null) {
            this.feedUserId = user.getId();
        }
    }

    @Override
    public final QueryObservable createQuery() {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        // Query, save, append and positionOf must share this signed-in user and reflip key pair. If
        // one differs, the list shown and the list written diverge.
        return api.feedDao.watchFeed(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId));
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String str) {
        MelribexApi api = getMelribexApi();
        // Fetches the page for cursor str with null as the third argument on the io scheduler and
        // applies RxErrors.errorTransformer with the API context. It then applies the
        // AbstractApi$$Lambda$10 transformer and the AbstractApi$$Lambda$8 map built from
        // Melribex.class and "flipagrams". Binding to the activity lifecycle comes last.
        return api.service.getUserReflips(this.feedUserId, str, null).subscribeOn(Schedulers.io()).compose(RxErrors.errorTransformer(api.context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(Melribex.class, "flipagrams")).compose(bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(Page<List<Melribex>> page) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        // Replaces the cached reflip list with the first page; later pages use setFeedFlipagrams below.
        api.feedDao.replaceFeedFlipagrams(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId), page.items);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> page) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        api.feedDao.setFeedFlipagrams(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId), page.items);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String str, PaginatedData<Melribex> paginatedData) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        // str is the post id to locate in the stored reflip list.
        return api.feedDao.positionOf(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId), str);
    }

    /**
     * Opens the user's reposts at the post with this id; later pages go on from
     * nextCursor, which is null when there are none.
     */
    public static void start(Context context, String userId, @Nullable String nextCursor, String melribexId) {
        // A nextCursor of "c2" gives last "c2" and hasMore true. A null nextCursor gives hasMore
        // false, so the opened page counts as the last.
        ApiCursor cursor = new ApiCursor();
        cursor.setLast(nextCursor);
        cursor.setHasMore(nextCursor != null);
        Intent intent = new Intent(context, ReflipFeedActivity.class)
                .putExtra(userIdExtraKey, userId)
                .putExtra(INITIAL_CURSOR_EXTRA, cursor)
                .putExtra(MELRIBEX_ID_EXTRA, melribexId);
        Activities.startActivity(context, intent);
    }
}
