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

    public MelribexApi(Context context) {
        this.context = context;
        this.melribexService = ApiServices.getService(MelribexService.class);
        this.userRelationshipService = ApiServices.getService(UserRelationshipService.class);
        this.hashTagService = ApiServices.getService(HashTagService.class);
        this.melribexDao = new MelribexDao(context);
        this.melribexFeedDao = new MelribexFeedDao(context);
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
                MelribexFeedDao$$Lambda$1.a(melribexFeedDao, userId, melribex, overwrite));
        return savedMelribex || savedFeedFlipagrams;
    }

    public final Observable<List<Pair<String, Long>>> searchHashTags(String query) {
        // A query that fails isNotBlank gets an empty list and no service call is made.
        if(Strings.isNotBlank(query)) return melribexService.searchMelribexHashTags(query, null)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$6.a(ObjectNode.class, "result"))
                .f(MelribexApi$$Lambda$4.a());
        else return Observable.b(new ArrayList<>());
    }

    /**
     * Lambda$7 saves the returned melribex with overwrite and throws DaoException when nothing
     * was saved, which turns a local write failure into an error on this stream.
     */
    public final Observable<Melribex> setMelribexStatus(String id, MelribexStatus status) {
        return melribexService.setMelribexStatus(id, status)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$6.a(Melribex.class, "melribex"))
                .b(MelribexApi$$Lambda$7.a(this));
    }

    /**
     * Same save-or-throw rule as setMelribexStatus, applied through Lambda$8.
     */
    public final Observable<Melribex> getMelribexById(String melribexId) {
        return melribexService.getMelribexById(melribexId)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$6.a(Melribex.class, "melribex"))
                .b(MelribexApi$$Lambda$8.a(this));
    }

    /**
     * Lambda$10 sends the like event, copies the server's liked flag onto the caller's melribex,
     * saves it with overwrite false and adds it to the liked feed.
     */
    public final Observable<Melribex> likeMelribex(final Melribex melribex, final String action) {
        return melribexService.likeMelribex(melribex.getId())
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$6.a(Melribex.class, "melribex"))
                .b(MelribexApi$$Lambda$10.a(this, melribex, action));
    }

    /**
     * Page size is fixed at 20 comments per request.
     */
    public final Observable<Page<List<MelribexComment>>> getComments(@NonNull String melribexId, @Nullable String cursor) {
        return melribexService.getComments(melribexId, cursor, 20)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$8.a(MelribexComment.class, "comments"));
    }

    /**
     * Lambda$24 reads the raw ApiResponse to store the last-viewed time, so it has to stay ahead
     * of the step that turns the response into a page.
     */
    public final Observable<Page<List<NotificationActivity>>> getNotifications(@Nullable String cursor) {
        return melribexService.getNotifications(cursor, 20)
                .b(Schedulers.d())
                .a(RxErrors.errorTransformer(context))
                .a(AbstractApi$$Lambda$10.a())
                .b(MelribexApi$$Lambda$24.a())
                .f(AbstractApi$$Lambda$8.a(NotificationActivity.class, "activities"));
    }

    /**
     * Page size is fixed at 20 users per request.
     */
    public final Observable<Page<List<User>>> getFollowRequests(@Nullable String cursor) {
        return melribexService.getFollowRequests(cursor, 20)
                .b(Schedulers.d())
                .a(RxErrors.errorTransformer(context))
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$8.a(User.class, "users"));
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
                .b(Schedulers.d())
                .a(RxErrors.errorTransformer(context))
                .a(AbstractApi$$Lambda$10.a())
                .f(AbstractApi$$Lambda$8.a(Melribex.class, "flipagrams"));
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
        return Observable.b(melribex);
    }

    static Melribex access$4100(ApiResponse response) {
        return response.getDataAs(MelribexData.class).getMelribex();
    }

    // Turns each field of the result node into a (hashtag, count) pair.
    static List access$4200(ObjectNode tree) {
        // Each field of the result node becomes one pair, for example {"travel": 12} gives
        // ("travel", 12). Field order follows the node.
        return (List) Stream.a(tree.fieldNames())
                .a(MelribexApi$$Lambda$33.a(tree))
                .a(Collectors.a());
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
        event.recommendationRequestId = melribex.getRecommendationRequestId();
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
        Optional.b(page.items)
                .a(MelribexApi$$Lambda$30.a())
                .a(MelribexApi$$Lambda$31.a())
                .a(MelribexApi$$Lambda$32.a(startMs, strategy));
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
        Objects.a(userId, "userId is required");
        Objects.a(melribexId, "melribexId is required");
        ((Integer) melribexDao.runInTransaction(MelribexDao$$Lambda$3.a(melribexDao, userId, melribexId))).intValue();
        MelribexFeedDao melribexFeedDao = api.melribexFeedDao;
        Objects.a(userId, "viewingUserId is required");
        Objects.a(melribexId, "melribexId is required");
        ((Integer) melribexFeedDao.runInTransaction(MelribexFeedDao$$Lambda$2.a(melribexFeedDao, userId, melribexId))).intValue();
    }

    static void access$5900(Melribex melribex, User follow) {
        // The follow flag is always true in this event.
        UserFollowEvent event = new UserFollowEvent().setFollowTarget(follow.getId(), true);
        event.targetId = melribex.getId();
        event.secondaryTargetId = melribex.getRecommendationRequestId();
        event.privacyState = follow.getStatus();
        event.detail = melribex.getSource();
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
        pathEvent.recommendationRequestId = recommendationRequestId;
        pathEvent.cached = true;
        pathEvent.send();
    }

    static Pair access$6400(ObjectNode tree, String key) {
        // The key comes from the node's own field names, so get finds it; asLong gives 0 for a
        // value that is not numeric.
        return Pair.create(key, tree.get(key).asLong());
    }

}
