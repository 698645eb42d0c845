package com.dalviza.melribex.profile;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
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

    private static final String userExtraKey = ActivityConstants.extraKey("USER");
    private static final String userIdExtraKey = ActivityConstants.extraKey("USER_ID");
    private static final String fromExtraKey = ActivityConstants.extraKey("FROM");

    private String feedUserId;
    private String fromSource = null;
    private String sourceTag = null;

    @Override
    public final Optional<String> getFeedName() {
        return Optional.a("PublicFeed");
    }

    @Override
    public final Optional<String> getFeedUserId() {
        return Optional.b(this.feedUserId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_public_flipagrams);
        // With intent extras present they are merged with saved state. Otherwise the bundle comes
        // from Bundles.fromIntent.
        Bundle arguments = getIntent().getExtras() == null ? Bundles.fromIntent(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        this.feedUserId = arguments.getString(userIdExtraKey, null);
        User user = arguments.getParcelable(userExtraKey);
        this.fromSource = arguments.getString(fromExtraKey, null);
        // The user id extra takes precedence, and the parcelled User is only a fallback. With
        // neither present, feedUserId stays null.
        if (Strings.isNullOrEmpty(this.feedUserId) && user != null) {
            this.feedUserId = user.getId();
        }
    }

    @Override
    protected final QueryObservable createQuery() {
        return getMelribexApi().queryPublicFeed(this.feedUserId);
    }

    @Override
    protected final Observable<Page<List<Melribex>>> loadPage(String str) {
        return getMelribexApi().loadPublicFeed(this.feedUserId, str).a(bindToLifecycle());
    }

    @Override
    protected final void onPageLoaded(Page<List<Melribex>> page) {
        getMelribexApi().savePublicFeedPage(this.feedUserId, page);
    }

    @Override
    protected final void onMorePageLoaded(Page<List<Melribex>> page) {
        // Appends to the same owner's cached list that savePublicFeedPage writes the first page
        // into.
        getMelribexApi().appendPublicFeedPage(this.feedUserId, page);
    }

    @Override
    protected final int getPositionInFeed(@Nonnull String melribexId, PaginatedData<Melribex> paginatedData) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.currentUserId();
        // Must use publicFeedKey with the same owner id as the load and save calls, or the lookup
        // searches a different cached list.
        return api.feedDao.indexOf(currentUserId, MelribexFeedDao.publicFeedKey(this.feedUserId), melribexId);
    }

    /**
     * This is the only feed activity here that overrides isRefreshEnabled, and it returns false.
     */
    @Override
    public final boolean isRefreshEnabled() {
        return false;
    }
}
