/*
 * Shows a user's profile feed as a paged list on top of AbstractFeedActivity, working against the
 * API's feedDao and service directly. onCreate resolves the profile owner's id from the extras.
 * createQuery, both save hooks and getPositionInFeed pair the signed-in user from requireUserId
 * with profileFeedKey of that owner, so they address one stored list. loadPage fetches pages by
 * cursor from api.service.
 */
package com.dalviza.melribex.profile;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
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

public class ProfileFeedActivity extends AbstractFeedActivity {

    /**
     * Keys for the two ways onCreate accepts the owner: an id string or a parceled User.
     */
    private static final String userExtraKey = ActivityConstants.extraName("USER");
    private static final String userIdExtraKey = ActivityConstants.extraName("USER_ID");

    /**
     * Profile owner; null if neither extra was given.
     */
    private String userId;

    public final Optional<String> getFeedName() {
        return Optional.of("ProfileFeed");
    }

    public final Optional<String> getFeedUserId() {
        return Optional.ofNullable(this.userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_flipagrams);
        Bundle arguments = getIntent().getExtras() == null ? Bundles.getActivityExtras(this, savedInstanceState) : Bundles.merge(getIntent().getExtras(), savedInstanceState);
        this.userId = arguments.getString(userIdExtraKey, null);
        User user = arguments.getParcelable(userExtraKey);
        // The id extra takes precedence; the User's id is used only when Strings.isEmpty reports
        // the id empty.
        if (Strings.isEmpty(this.userId) && user != null) {
            this.userId = user.getId();
        }
    }

    @Override
    public final QueryObservable createQuery() {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        return api.feedDao.watchFeed(currentUserId, MelribexFeedDao.profileFeedKey(this.userId));
    }

    @Override
    public final Observable<Page<List<Melribex>>> loadPage(String str) {
        MelribexApi api = getMelribexApi();
        // Fetches the page for cursor str with a null third argument on the io scheduler and
        // applies RxErrors.errorTransformer with the API context. It then applies the
        // AbstractApi$$Lambda$10 transformer and maps through AbstractApi$$Lambda$8 built from
        // Melribex.class and "flipagrams". Binding to the activity lifecycle comes last.
        return api.service.getUserProfileFeed(this.userId, str, null).subscribeOn(Schedulers.io()).compose(RxErrors.errorTransformer(api.context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(Melribex.class, "flipagrams")).compose(bindToLifecycle());
    }

    @Override
    public final void onPageLoaded(Page<List<Melribex>> page) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        // The first page goes through replaceFeedFlipagrams and later ones through
        // setFeedFlipagrams below, both under the same user and key.
        api.feedDao.replaceFeedFlipagrams(currentUserId, MelribexFeedDao.profileFeedKey(this.userId), page.items);
    }

    @Override
    public final void onMorePageLoaded(Page<List<Melribex>> page) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        api.feedDao.setFeedFlipagrams(currentUserId, MelribexFeedDao.profileFeedKey(this.userId), page.items);
    }

    @Override
    public final int getPositionInFeed(@Nonnull String str, PaginatedData<Melribex> paginatedData) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.requireUserId();
        return api.feedDao.positionOf(currentUserId, MelribexFeedDao.profileFeedKey(this.userId), str);
    }
}
