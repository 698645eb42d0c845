package com.dalviza.melribex.api.melribex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.AbstractApi$$Lambda$8;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.activity.ActivitiesData;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.api.hashtag.HashTagService;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserRelationshipService;
import com.dalviza.melribex.metrics.events.melribex.MelribexCommentEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexFollowingDurationEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexLikeEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexRecommendationDurationEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTDownVoteEvent;
import com.dalviza.melribex.metrics.events.user.UserFollowEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.sqlbrite.QueryObservable;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Combines remote MelribexService calls with local copies kept in MelribexDao and
 * MelribexFeedDao. Local rows are keyed by the id from requireUserId, so local writes here need a
 * current user id.
 */
public class MelribexApi extends AbstractApi {

    public Context context;
    public MelribexService melribexService;
    public MelribexDao melribexDao;
    public MelribexFeedDao melribexFeedDao;
    private HashTagService hashTagService;
    public UserRelationshipService userRelationshipService;
    /**
     * The same service as melribexService; callers read it under either name.
     */
    public MelribexService service;
    /**
     * The same DAO as melribexFeedDao.
     */
    public MelribexFeedDao feedDao;
    /**
     * The same service as userRelationshipService (follow, unfollow, block).
     */
    public UserRelationshipService userService;
    /**
     * The context the errors of this api's requests are shown with (see RxErrors).
     */
    public Context errorHandler;

    public MelribexApi(Context context) {
        this.context = context;
        this.melribexService = ApiServices.getService(MelribexService.class);
        this.userRelationshipService = ApiServices.getService(UserRelationshipService.class);
        this.hashTagService = ApiServices.getService(HashTagService.class);
        this.melribexDao = new MelribexDao(context);
        this.melribexFeedDao = new MelribexFeedDao(context);
        this.service = this.melribexService;
        this.feedDao = this.melribexFeedDao;
        this.userService = this.userRelationshipService;
        this.errorHandler = context;
    }

    /**
     * Reads the melribex out of a response's data.
     */
    public static rx.functions.Func1<ApiResponse, Melribex> extractMelribex() {
        return response -> access$4100(response);
    }

    /**
     * Reads a page of posts out of a feed response: its cursor and the first list the response
     * carries (see access$5700).
     */
    public static rx.functions.Func1<ApiResponse, Page<List<Melribex>>> extractPage() {
        return response -> (Page<List<Melribex>>) access$5700(response);
    }

    /**
     * Sends the follow event for the creator of the melribex, once the follow succeeded.
     */
    public static rx.functions.Action1<User> onFollowed(Melribex melribex) {
        return user -> access$5900(melribex, user);
    }

    /**
     * Maps a down-vote response to nothing (null); the response was checked before.
     */
    public static rx.functions.Func1<ApiResponse, Void> mapDownvote() {
        return response -> null;
    }

    /**
     * Sends the down-vote event for the melribex.
     */
    public static rx.functions.Action1<Void> onDownvoted(Melribex melribex) {
        return ignored -> access$5000(melribex);
    }

    /**
     * Unlikes on the server, then sends the unlike event, copies the server's liked flag onto the
     * caller's melribex, saves it and removes it from the liked feed.
     */
    public final Observable<Melribex> unlike(final Melribex melribex, final String action) {
        return melribexService.unlike(melribex.getId())
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(onUnliked(melribex, action));
    }

    /**
     * The unlike side effects of unlike(), for a response already read.
     */
    public final rx.functions.Action1<Melribex> onUnliked(final Melribex melribex, final String action) {
        return unlikedMelribex -> access$4900(this, melribex, action, false, unlikedMelribex);
    }

    /**
     * Sets the user as the creator of each stored melribex that passes and saves it.
     */
    public final rx.functions.Action1<Melribex> mergeCachedUser(final User user) {
        return stored -> access$6000(this, user, stored);
    }

    /**
     * Posts a comment (a reply when parentCommentId is set) and sends the comment event.
     */
    public final Observable<MelribexComment> postComment(@NonNull String melribexId, @NonNull String text, @Nullable String parentCommentId) {
        return melribexService.sendComment(melribexId, text)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(MelribexComment.class, "comment"))
                .doOnNext(comment -> access$5100(parentCommentId, melribexId, text));
    }

    public final Observable<Void> deleteComment(@NonNull String melribexId, @NonNull String commentId) {
        return melribexService.deleteComment(melribexId, commentId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> (Void) null);
    }

    public final Observable<Void> reportComment(@NonNull String melribexId, @NonNull String commentId) {
        return melribexService.reportComment(melribexId, commentId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> (Void) null);
    }

    public final Observable<Void> likeComment(@NonNull String melribexId, @NonNull String commentId) {
        return melribexService.likeComment(melribexId, commentId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> (Void) null);
    }

    public final Observable<Void> unlikeComment(@NonNull String melribexId, @NonNull String commentId) {
        return melribexService.unlikeComment(melribexId, commentId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> (Void) null);
    }

    /**
     * Reports the melribex to the server.
     */
    public final Observable<Void> reportMelribex(@NonNull String melribexId) {
        return melribexService.reportMelribex(melribexId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> (Void) null);
    }

    /**
     * Deletes the melribex on the server, then its stored row and feed entries.
     */
    public final Observable<Void> deleteMelribex(@NonNull String melribexId) {
        return melribexService.delete(melribexId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .doOnNext(MelribexApi$$Lambda$27.lambdaFactory$(this, melribexId))
                .map(response -> (Void) null);
    }

    /**
     * The home feed of the users the current user follows (v2/users/self/feed), one page.
     */
    public final Observable<Page<List<Melribex>>> getFollowingFeed(@Nullable String cursor) {
        final long startMs = System.currentTimeMillis();
        return melribexService.getHomeFeed(cursor, null)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> access$5700((ApiResponse) response))
                .doOnNext(page -> access$5300(startMs, "following"))
                .map(page -> (Page<List<Melribex>>) page);
    }

    /**
     * The featured ("for you") feed (v2/flipagrams/recommended), one page; the first page is
     * shuffled when asked.
     */
    public final Observable<Page<List<Melribex>>> getFeaturedFeed(@Nullable String cursor, boolean shuffleFirstPage) {
        final long startMs = System.currentTimeMillis();
        return melribexService.getRecommendedFeed(cursor, null)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> access$5700((ApiResponse) response))
                .doOnNext(page -> access$5400(startMs, "recommended", (Page) page))
                .map(page -> {
                    final Page<List<Melribex>> typed = (Page<List<Melribex>>) page;
                    if (shuffleFirstPage && cursor == null && typed.items != null) {
                        java.util.Collections.shuffle(typed.items);
                    }
                    return typed;
                });
    }

    /**
     * The stored following feed of the current user; emits again on every change.
     */
    public final QueryObservable followingFeedQuery() {
        return melribexFeedDao.watchFeed(requireUserId(), MelribexFeedDao.homeFeedKey());
    }

    /**
     * The stored featured feed of the current user; emits again on every change.
     */
    public final QueryObservable featuredFeedQuery() {
        return melribexFeedDao.watchFeed(requireUserId(), MelribexFeedDao.featuredHomeFeedKey());
    }

    /**
     * Replaces the stored following feed with the first page.
     */
    public final boolean storeFollowingFirstPage(Page<List<Melribex>> page) {
        return melribexFeedDao.replaceFeedFlipagrams(requireUserId(), MelribexFeedDao.homeFeedKey(), page.items);
    }

    /**
     * Adds a later page to the stored following feed.
     */
    public final boolean storeFollowingNextPage(Page<List<Melribex>> page) {
        return melribexFeedDao.setFeedFlipagrams(requireUserId(), MelribexFeedDao.homeFeedKey(), page.items);
    }

    /**
     * Replaces the stored featured feed with the first page.
     */
    public final boolean storeFeaturedFirstPage(Page<List<Melribex>> page) {
        return melribexFeedDao.replaceFeedFlipagrams(requireUserId(), MelribexFeedDao.featuredHomeFeedKey(), page.items);
    }

    /**
     * Adds a later page to the stored featured feed.
     */
    public final boolean storeFeaturedNextPage(Page<List<Melribex>> page) {
        return melribexFeedDao.setFeedFlipagrams(requireUserId(), MelribexFeedDao.featuredHomeFeedKey(), page.items);
    }

    /**
     * Writes the melribex row, then its feed entries inside one feed transaction. Returns true if
     * either write reports success, so it is false only when both report false.
     */
    private boolean saveMelribex(@NonNull Melribex melribex, boolean overwrite) {
        String userId = requireUserId();
        boolean savedMelribex = melribexDao.saveMelribex(userId, melribex, overwrite);
        // runInTransaction returns Object; unboxing a null result here would throw
        // NullPointerException.
        boolean savedFeedFlipagrams = (Boolean) melribexFeedDao.runInTransaction(
                MelribexFeedDao$$Lambda$1.create(melribexFeedDao, userId, melribex, overwrite));
        return savedMelribex || savedFeedFlipagrams;
    }

    public final Observable<List<Pair<String, Long>>> searchHashTags(String query) {
        // A query that fails isNotBlank gets an empty list and no service call is made.
        if(Strings.isNotBlank(query)) return melribexService.searchMelribexHashTags(query, null)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(ObjectNode.class, "result"))
                .map(MelribexApi$$Lambda$4.lambdaFactory$());
        else return Observable.just(new ArrayList<>());
    }

    /**
     * Lambda$7 saves the returned melribex with overwrite and throws DaoException when nothing
     * was saved, which turns a local write failure into an error on this stream.
     */
    public final Observable<Melribex> setMelribexStatus(String id, MelribexStatus status) {
        return melribexService.setMelribexStatus(id, status)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(MelribexApi$$Lambda$7.lambdaFactory$(this));
    }

    /**
     * Same save-or-throw rule as setMelribexStatus, applied through Lambda$8.
     */
    public final Observable<Melribex> getMelribexById(String melribexId) {
        return melribexService.getMelribexById(melribexId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(MelribexApi$$Lambda$8.lambdaFactory$(this));
    }

    /**
     * Lambda$10 sends the like event, copies the server's liked flag onto the caller's melribex,
     * saves it with overwrite false and adds it to the liked feed.
     */
    public final Observable<Melribex> likeMelribex(final Melribex melribex, final String action) {
        return melribexService.likeMelribex(melribex.getId())
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(MelribexApi$$Lambda$10.lambdaFactory$(this, melribex, action));
    }

    /**
     * Page size is fixed at 20 comments per request.
     */
    public final Observable<Page<List<MelribexComment>>> getComments(@NonNull String melribexId, @Nullable String cursor) {
        return melribexService.getComments(melribexId, cursor, 20)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(MelribexComment.class, "comments"));
    }

    /**
     * Lambda$24 reads the raw ApiResponse to store the last-viewed time, so it has to stay ahead
     * of the step that turns the response into a page.
     */
    public final Observable<Page<List<NotificationActivity>>> getNotifications(@Nullable String cursor) {
        return melribexService.getNotifications(cursor, 20)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .doOnNext(MelribexApi$$Lambda$24.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(NotificationActivity.class, "activities"));
    }

    /**
     * Page size is fixed at 20 users per request.
     */
    public final Observable<Page<List<User>>> getFollowRequests(@Nullable String cursor) {
        return melribexService.getFollowRequests(cursor, 20)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(User.class, "users"));
    }

    /**
     * Watches the stored public feed of targetUserId as seen by the current user, not the target's
     * own view.
     */
    public final QueryObservable watchMelribexFeed(@NonNull String targetUserId) {
        String userId = requireUserId();
        return melribexFeedDao.watchFeed(userId, MelribexFeedDao.publicFlipagramsFeedKey(targetUserId));
    }

    /**
     * Requests only PUBLIC flipagrams, whatever the caller's relation to the target user.
     */
    public final Observable<Page<List<Melribex>>> getUserFlipagrams(@NonNull String targetUserId, @Nullable String cursor) {
        return melribexService.getUserFlipagrams(targetUserId, MelribexStatus.PUBLIC.name(), cursor, null)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(Melribex.class, "flipagrams"));
    }

    public final boolean insertFeedPage(String targetUserId, Page<List<Melribex>> page) {
        String userId = requireUserId();
        // Replaces the stored feed with this page's items, whereas updateFeedPage goes through
        // setFeedFlipagrams.
        return melribexFeedDao.replaceFeedFlipagrams(userId, MelribexFeedDao.publicFlipagramsFeedKey(targetUserId), page.items);
    }

    public final boolean updateFeedPage(String targetUserId, Page<List<Melribex>> page) {
        String userId = requireUserId();
        return melribexFeedDao.setFeedFlipagrams(userId, MelribexFeedDao.publicFlipagramsFeedKey(targetUserId), page.items);
    }

    // Counts a play only when a user id is present.
    static Observable access$4000(MelribexApi api, String userId, Melribex melribex, boolean overwrite) {
        if (userId != null) {
            // The play count is bumped locally by one, for example 41 becomes 42. The save result
            // is ignored, so a failed save raises no error.
            melribex.getCounts().setPlays(melribex.getCounts().getPlays() + 1L);
            api.saveMelribex(melribex, overwrite);
        }
        // Emits the melribex whether or not a user id was given.
        return Observable.just(melribex);
    }

    static Melribex access$4100(ApiResponse response) {
        return response.getDataAs(MelribexData.class).getMelribex();
    }

    // Turns each field of the result node into a (hashtag, count) pair.
    static List access$4200(ObjectNode tree) {
        // Each field of the result node becomes one pair, for example {"travel": 12} gives
        // ("travel", 12). Field order follows the node.
        return (List) Stream.of(tree.fieldNames())
                .map(MelribexApi$$Lambda$33.lambdaFactory$(tree))
                .collect(Collectors.toList());
    }

    static void access$4300(MelribexApi api, String userId, Melribex feedMelribex) {
        // The public feed key is built from the viewer's own id, so copies in other users' public
        // feeds are left in place.
        api.melribexFeedDao.deleteFeedMelribex(userId, MelribexFeedDao.publicFlipagramsFeedKey(userId), feedMelribex.getId());
        api.melribexFeedDao.deleteFeedMelribex(userId, MelribexFeedDao.homeFeedKey(), feedMelribex.getId());
    }

    static void access$4400(MelribexApi api, String userId, Melribex melribex) {
        api.melribexFeedDao.deleteFeedMelribex(userId, MelribexFeedDao.hiddenFlipagramsFeedKey(userId), melribex.getId());
    }

    static void access$4500(MelribexApi api, Melribex melribex) {
        // A false result becomes a DaoException, so the caller's stream errors instead of emitting
        // a melribex whose local save failed.
        if(!api.saveMelribex(melribex, true)) {
            throw new DaoException("Unable to save melribex");
        }
    }

    static void access$4600(MelribexApi api, Melribex melribex) {
        if(!api.saveMelribex(melribex, true)) {
            throw new DaoException("Unable to save melribex");
        }
    }

    static void access$4700(MelribexApi api, Melribex melribex) {
        if(!api.saveMelribex(melribex, true)) {
            throw new DaoException("Unable to save melribex");
        }
    }

    static void access$4800(MelribexApi api, Melribex melribex, String action, boolean overwrite, Melribex likedMelribex) {
        // The event is built and sent before the save, so it goes out even when the save then
        // throws.
        MelribexLikeEvent event = MelribexLikeEvent.create(true).fromMelribex(melribex);
        event.action = action;
        event.send();
        // The liked flag comes from the server's response, not from the melribex the caller
        // passed in.
        melribex.setLiked(likedMelribex.isLiked());
        if(!api.saveMelribex(melribex, overwrite))
            throw new DaoException("Unable to save melribex");
        String userId = requireUserId();
        api.melribexFeedDao.addMelribexToFeed(userId, MelribexFeedDao.likedFlipagramsFeedKey(), melribex);
    }

    static void access$4900(MelribexApi api, Melribex melribex, String action, boolean overwrite, Melribex unlikedMelribex) {
        // Unlike the like path, the flag is updated before the event reads the melribex.
        melribex.setLiked(unlikedMelribex.isLiked());
        MelribexLikeEvent event = MelribexLikeEvent.create(false).fromMelribex(melribex);
        event.action = action;
        event.send();
        if(!api.saveMelribex(melribex, overwrite)) {
            throw new DaoException("Unable to save melribex");
        }
        String userId = requireUserId();
        api.melribexFeedDao.deleteFeedMelribex(userId, MelribexFeedDao.likedFlipagramsFeedKey(), melribex.getId());
    }

    static void access$5000(Melribex melribex) {
        MelribexTTDownVoteEvent event = MelribexTTDownVoteEvent.create();
        event.targetId = melribex.getId();
        event.commentText = melribex.getRecommendationRequestId();
        event.detail = melribex.getSource();
        event.send();
    }

    static void access$5100(String parentCommentId, String melribexId, String commentText) {
        MelribexCommentEvent e = new MelribexCommentEvent();
        e.parentCommentId = parentCommentId;
        e.melribexId = melribexId;
        e.commentText = commentText;
        e.send();
    }

    static void access$5200(long startMs, String strategy) {
        MelribexFollowingDurationEvent event = new MelribexFollowingDurationEvent();
        // Elapsed wall-clock time, for example a start of 1000 read at 1750 gives 750 ms.
        event.durationMs = System.currentTimeMillis() - startMs;
        MelribexFollowingDurationEvent pathEvent = event.appendPath(strategy);
        // Retry flag is true here and false in access$5300; the two methods are otherwise the
        // same.
        pathEvent.retry = true;
        pathEvent.send();
    }

    static void access$5300(long startMs, String strategy) {
        MelribexFollowingDurationEvent event = new MelribexFollowingDurationEvent();
        event.durationMs = System.currentTimeMillis() - startMs;
        MelribexFollowingDurationEvent pathEvent = event.appendPath(strategy);
        pathEvent.retry = false;
        pathEvent.send();
    }

    // Reports the duration only for a non-empty page, tagged with its first recommendation request id.
    static void access$5400(long startMs, String strategy, Page page) {
        Optional.ofNullable(page.items)
                .filter(MelribexApi$$Lambda$30.lambdaFactory$())
                .map(MelribexApi$$Lambda$31.lambdaFactory$())
                .ifPresent(MelribexApi$$Lambda$32.lambdaFactory$(startMs, strategy));
    }

    static void access$5500(long startMs, String strategy) {
        MelribexRecommendationDurationEvent event = new MelribexRecommendationDurationEvent();
        // Duration is measured the same way as in access$5200; cached is false here and true in
        // access$6300.
        event.duration = System.currentTimeMillis() - startMs;
        MelribexRecommendationDurationEvent pathEvent = event.withPathSuffix(strategy);
        pathEvent.cached = false;
        pathEvent.send();
    }

    static void access$5600(ApiResponse response) {
        Prefs.setUnreadActivityLastViewed(response.getDataAs(ActivitiesData.class).getLastViewed());
    }

    // Reads the melribex list from whichever of the known fields the response carries.
    static Page access$5700(ApiResponse response) {
        // A response without a non-null cursor throws IllegalArgumentException rather than
        // returning a page.
        if(!response.getData().hasNonNull("cursor")) {
            throw new IllegalArgumentException("Expected cursor");
        }
        ApiCursor cursor = response.getData(ApiCursor.class, "cursor");
        // Checked in the order flipagrams, feed, results; the first non-null field wins. If none
        // is present the page is empty, not an error.
        List flipagrams = response.getData().hasNonNull("flipagrams") ? response.getDataList(Melribex.class, "flipagrams")
                : response.getData().hasNonNull("feed") ? response.getDataList(Melribex.class, "feed")
                : response.getData().hasNonNull("results") ? response.getDataList(Melribex.class, "results")
                : new ArrayList<>();
        return new Page<>(cursor, flipagrams);
    }

    static void access$5800(MelribexApi api, String melribexId) {
        String userId = requireUserId();
        MelribexDao melribexDao = api.melribexDao;
        // The melribex row and its feed entries are removed in two separate transactions, so an
        // error in the second leaves the first deletion committed. Both row counts are discarded.
        Objects.requireNonNull(userId, "userId is required");
        Objects.requireNonNull(melribexId, "melribexId is required");
        ((Integer) melribexDao.runInTransaction(MelribexDao$$Lambda$3.create(melribexDao, userId, melribexId))).intValue();
        MelribexFeedDao melribexFeedDao = api.melribexFeedDao;
        Objects.requireNonNull(userId, "viewingUserId is required");
        Objects.requireNonNull(melribexId, "melribexId is required");
        ((Integer) melribexFeedDao.runInTransaction(MelribexFeedDao$$Lambda$2.create(melribexFeedDao, userId, melribexId))).intValue();
    }

    static void access$5900(Melribex melribex, User follow) {
        // The follow flag is always true in this event.
        UserFollowEvent event = new UserFollowEvent().setFollowTarget(follow.getId(), true);
        event.userId = melribex.getId();
        event.referrer = melribex.getRecommendationRequestId();
        event.privacyState = follow.getStatus();
        event.extra = melribex.getSource();
        event.send();
    }

    static void access$6000(MelribexApi api, User user, Melribex melribex) {
        // Sets the creator before saving. The save result is ignored here, so unlike access$4500 a
        // failed save raises no error.
        melribex.setCreatedBy(user);
        api.saveMelribex(melribex, true);
    }

    static boolean access$6100(List flipagrams) {
        return !flipagrams.isEmpty();
    }

    static String access$6200(List flipagrams) {
        // Reads index 0, so it relies on access$6100 having rejected an empty list first.
        return ((Melribex) flipagrams.get(0)).getRecommendationRequestId();
    }

    static void access$6300(long startMs, String strategy, String recommendationRequestId) {
        MelribexRecommendationDurationEvent event = new MelribexRecommendationDurationEvent();
        event.duration = System.currentTimeMillis() - startMs;
        MelribexRecommendationDurationEvent pathEvent = event.withPathSuffix(strategy);
        pathEvent.requestId = recommendationRequestId;
        pathEvent.cached = true;
        pathEvent.send();
    }

    static Pair access$6400(ObjectNode tree, String key) {
        // The key comes from the node's own field names, so get finds it; asLong gives 0 for a
        // value that is not numeric.
        return Pair.create(key, tree.get(key).asLong());
    }

    // ---------------------------------------------------------------------------------------------
    // Members the screens call (feeds per owner, paging, creator follow, reflips, captions)

    /**
     * The first page of the user's public flipagrams.
     */
    public final Observable<Page<List<Melribex>>> getUserFlipagrams(@NonNull String targetUserId) {
        return getUserFlipagrams(targetUserId, null);
    }

    /**
     * Requests only the HIDDEN flipagrams of the user (the server answers them to their owner).
     */
    public final Observable<Page<List<Melribex>>> getHiddenFlipagrams(@NonNull String targetUserId, @Nullable String cursor) {
        return melribexService.getUserFlipagrams(targetUserId, MelribexStatus.HIDDEN.name(), cursor, null)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$8.create(Melribex.class, "flipagrams"));
    }

    /**
     * The stored hidden flipagrams of the user, as seen by the current user.
     */
    public final QueryObservable hiddenFlipagramsQuery(@NonNull String targetUserId) {
        return melribexFeedDao.watchFeed(requireUserId(), MelribexFeedDao.hiddenFlipagramsFeedKey(targetUserId));
    }

    /**
     * Replaces the stored hidden flipagrams of the user with the first page.
     */
    public final boolean saveHiddenFlipagramsFirstPage(@NonNull String targetUserId, Page<List<Melribex>> page) {
        return melribexFeedDao.replaceFeedFlipagrams(requireUserId(), MelribexFeedDao.hiddenFlipagramsFeedKey(targetUserId), page.items);
    }

    /**
     * Adds a later page to the stored hidden flipagrams of the user.
     */
    public final boolean saveHiddenFlipagramsNextPage(@NonNull String targetUserId, Page<List<Melribex>> page) {
        return melribexFeedDao.setFeedFlipagrams(requireUserId(), MelribexFeedDao.hiddenFlipagramsFeedKey(targetUserId), page.items);
    }

    /**
     * The stored feed of the hashtag in the given ordering (e.g. "popular").
     */
    public final QueryObservable queryHashTagFeed(@NonNull String tag, @Nullable String subTag) {
        return melribexFeedDao.watchFeed(requireUserId(), MelribexFeedDao.hashTagFeedKey(tag, subTag));
    }

    /**
     * Replaces the stored feed of the hashtag with the first page.
     */
    public final boolean saveHashTagPage(@NonNull String tag, @Nullable String subTag, Page<List<Melribex>> page) {
        return melribexFeedDao.replaceFeedFlipagrams(requireUserId(), MelribexFeedDao.hashTagFeedKey(tag, subTag), page.items);
    }

    /**
     * Adds a later page to the stored feed of the hashtag.
     */
    public final boolean appendHashTagPage(@NonNull String tag, @Nullable String subTag, Page<List<Melribex>> page) {
        return melribexFeedDao.setFeedFlipagrams(requireUserId(), MelribexFeedDao.hashTagFeedKey(tag, subTag), page.items);
    }

    /**
     * Replaces the stored feed read from the url with the flipagrams of its first page.
     */
    public final boolean replaceFeed(@NonNull String feedUrl, @NonNull List<Melribex> flipagrams) {
        return melribexFeedDao.replaceFeedFlipagrams(requireUserId(), MelribexFeedDao.feedKey(feedUrl), flipagrams);
    }

    /**
     * Adds the flipagrams of a later page to the stored feed read from the url.
     */
    public final boolean appendFeed(@NonNull String feedUrl, @NonNull List<Melribex> flipagrams) {
        return melribexFeedDao.setFeedFlipagrams(requireUserId(), MelribexFeedDao.feedKey(feedUrl), flipagrams);
    }

    /**
     * Makes the melribex hidden, then drops it from the current user's public feed and the home
     * feed.
     */
    public final Observable<Melribex> hideMelribex(String melribexId) {
        return setMelribexStatus(melribexId, MelribexStatus.HIDDEN)
                .doOnNext(MelribexApi$$Lambda$5.lambdaFactory$(this, requireUserId()));
    }

    /**
     * Makes the melribex public, then drops it from the current user's hidden feed.
     */
    public final Observable<Melribex> showMelribex(String melribexId) {
        return setMelribexStatus(melribexId, MelribexStatus.PUBLIC)
                .doOnNext(MelribexApi$$Lambda$6.lambdaFactory$(this, requireUserId()));
    }

    /**
     * Changes the caption on the server and stores the returned melribex.
     */
    public final Observable<Melribex> editCaption(@NonNull String melribexId, String caption) {
        return melribexService.updateCaption(melribexId, caption)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(MelribexApi$$Lambda$9.lambdaFactory$(this));
    }

    /**
     * Posts a comment (not a reply) and sends the comment event; same as postComment.
     */
    public final Observable<MelribexComment> addComment(@NonNull String melribexId, @NonNull String text, @Nullable String recommendationRequestId) {
        return postComment(melribexId, text, null);
    }

    /**
     * Posts a comment (not a reply) and sends the comment event; same as postComment.
     */
    public final Observable<MelribexComment> sendComment(@NonNull String melribexId, @NonNull String text, @Nullable String recommendationRequestId, @Nullable String source) {
        return postComment(melribexId, text, null);
    }

    /**
     * Counts a view (play) of the melribex on the server.
     */
    public final Observable<ApiResponse> sendView(@NonNull String melribexId) {
        return melribexService.incrementPlayCount(melribexId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$());
    }

    /**
     * Sends the unlike event for the melribex, tagged with the action that led to it.
     */
    public final void trackUnlike(Melribex melribex, String action) {
        MelribexLikeEvent event = MelribexLikeEvent.create(false).fromMelribex(melribex);
        event.action = action;
        event.send();
    }

    /**
     * Follows the creator of the melribex and sends the follow event; emits the followed user.
     */
    public final Observable<User> followCreatedBy(Melribex melribex) {
        return userRelationshipService.followUser(melribex.getCreatedBy().getId())
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(User.class, "user"))
                .doOnNext(onFollowed(melribex));
    }

    /**
     * Unfollows the creator of the melribex; emits the unfollowed user.
     */
    public final Observable<User> unfollowCreatedBy(Melribex melribex) {
        return userRelationshipService.unfollowUser(melribex.getCreatedBy().getId())
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(User.class, "user"));
    }

    /**
     * Sets the user as creator of the stored melribex and stores it again; a melribex that is not
     * stored is fetched first. Emits the updated melribex.
     */
    public final Observable<Melribex> updateCreatedBy(@NonNull String melribexId, User user) {
        return Observable.defer(() -> {
            final Optional<Melribex> stored = melribexDao.getMelribex(requireUserId(), melribexId);
            return stored.isPresent() ? Observable.just(stored.get()) : getMelribexById(melribexId);
        }).doOnNext(mergeCachedUser(user));
    }

    /**
     * Sets the user as creator of the stored melribex and stores it again.
     */
    public final void saveCreatedBy(Melribex stored, User user) {
        access$6000(this, user, stored);
    }

    /**
     * Reflips the melribex on the server, then stores the returned melribex.
     */
    public final Observable<Melribex> reflip(Melribex melribex, boolean overwrite) {
        return melribexService.reflip(melribex.getId())
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(reflipped -> saveMelribex((Melribex) reflipped, overwrite));
    }

    /**
     * Takes the reflip of the melribex back on the server, then stores the returned melribex.
     */
    public final Observable<Melribex> unreflip(Melribex melribex, boolean overwrite) {
        return melribexService.unReflip(melribex.getId())
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$6.create(Melribex.class, "melribex"))
                .doOnNext(unreflipped -> saveMelribex((Melribex) unreflipped, overwrite));
    }

    /**
     * Stores the melribex a reflip or unreflip returned, throwing DaoException when nothing was
     * saved.
     */
    public final void setReflipped(Melribex melribex) {
        access$4700(this, melribex);
    }
}
