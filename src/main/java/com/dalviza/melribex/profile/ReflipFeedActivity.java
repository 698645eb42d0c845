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

/**
 * Lists the flipagrams a user has reflipped. It calls the feed DAO and service directly, under
 * reflipFeedKey(feedUserId) for the signed-in user.
 */
public class ReflipFeedActivity extends AbstractFeedActivity {

    private static final String userExtraKey = ActivityConstants.extraKey("USER");
    private static final String userIdExtraKey = ActivityConstants.extraKey("USER_ID");
    private static final String fromExtraKey = ActivityConstants.extraKey("FROM");

    private String feedUserId;
    private String fromSource = null;

    @Override
    public final Optional<String> getFeedName() {
        return Optional.a("ReflipFeed");
    }

    @Override
    public final Optional<String> getFeedUserId() {
        return Optional.b(this.feedUserId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fg_string_reflips);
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
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.currentUserId();
        // Query, save, append and indexOf must share this signed-in user and reflip key pair. If
        // one differs, the list shown and the list written diverge.
        return api.feedDao.query(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId));
    }

    @Override
    protected final Observable<Page<List<Melribex>>> loadPage(String str) {
        MelribexApi api = getMelribexApi();
        // Same request chain as the profile feed, but against getUserReflips. The third argument
        // is always null, and bindToLifecycle wraps everything above it.
        return api.service.getUserReflips(this.feedUserId, str, null).b(Schedulers.d()).a(RxErrors.handleErrors(api.context))
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$8.a(Melribex.class, "flipagrams")).a(bindToLifecycle());
    }

    @Override
    protected final void onPageLoaded(Page<List<Melribex>> page) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.currentUserId();
        // Replaces the cached reflip list with the first page; later pages use appendItems below.
        api.feedDao.saveItems(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId), page.items);
    }

    @Override
    protected final void onMorePageLoaded(Page<List<Melribex>> page) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.currentUserId();
        api.feedDao.appendItems(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId), page.items);
    }

    @Override
    protected final int getPositionInFeed(@Nonnull String str, PaginatedData<Melribex> paginatedData) {
        MelribexApi api = getMelribexApi();
        String currentUserId = MelribexApi.currentUserId();
        return api.feedDao.indexOf(currentUserId, MelribexFeedDao.reflipFeedKey(this.feedUserId), str);
    }
}
