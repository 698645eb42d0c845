/*
 * Keeps cached feeds per viewing user in two tables. cloud_melribex_feed rows give feed
 * membership, with _id order as feed order. A MelribexDao bound to cloud_feed_melribex stores the
 * Melribex rows, and the readers join the two tables on user_id and melribex_id. The static key
 * builders produce the feed_id strings that every reader and writer takes. Writers run inside
 * runInTransaction and call markSuccessful only when every step succeeds. The static
 * updateMelribex, deleteMelribex and deleteAllFeeds are transaction callbacks that the Func1
 * wrappers invoke.
 */
package com.dalviza.melribex.api.melribex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.util.SQL;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Caches server feeds per viewing user: cloud_melribex_feed holds ordered feed membership, and
 * cloud_feed_melribex holds the Melribex rows it joins to.
 */
public class MelribexFeedDao extends AbstractDao {
    public static String featuredHomeFeedKey() { return "fg.featuredHomeFeed"; }
    public static String homeFeedKey() {
        return "fg.homeFeed";
    }
    /**
     * Tag and cursor are joined with no separator, so tag "a" with cursor "bc" gives
     * "fg.hashTag:abc".
     */
    public static String hashTagFeedKey(String tag, String searchCursor) {
        return "fg.hashTag:" + tag + searchCursor;
    }
    public static String trackFeedKey(String trackId) {
        return "fg.trackFeed:" + trackId;
    }
    public static String stickerFeedKey(String stickerId) {
        return "fg.stickerFeed:" + stickerId;
    }
    public static String publicFlipagramsFeedKey(String userId) {
        return "fg.publicFlipagramsFeed:" + userId;
    }
    public static String hiddenFlipagramsFeedKey(String userId) {
        return "fg.hiddenFlipagramsFeed:" + userId;
    }
    public static String feedKey(String feedUrl) {
        return "fg.feed:" + feedUrl;
    }
    /**
     * Channel feeds key on id and type, so channel 7 with type "top" gives "fg.channelFeed:7:top".
     */
    public static String feedKey(long channelId, String feedType) {
        return "fg.channelFeed:" + channelId + ":" + feedType;
    }
    public static String likedFlipagramsFeedKey() {
        return "fg.likedFlipagramsFeed";
    }
    public static String reflipFeedKey(String userId) {
        return "fg.reflipFeed:" + userId;
    }
    public static String profileFeedKey(String userId) {
        return "fg.profileFeed:" + userId;
    }

    /**
     * Package-private so that the static transaction callbacks can reach the Melribex table
     * through a dao argument.
     */
    MelribexDao melribexDao;

    public MelribexFeedDao(Context context) {
        super(context);
        // The Melribex rows go into cloud_feed_melribex, the same table watchFeed joins against.
        this.melribexDao = new MelribexDao(context, "cloud_feed_melribex");
    }

    /**
     * Re-emits only when cloud_melribex_feed is triggered, so a change to cloud_feed_melribex
     * alone is not seen here. Rows come back in _id order, so insertion order is feed order.
     */
    @NonNull
    public final QueryObservable watchFeed(@NonNull String viewingUserId, @NonNull String feedId) {
        // A null id throws NullPointerException with this message instead of reaching the query.
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(feedId, "feedId required");
        return briteDatabase.createQuery("cloud_melribex_feed",
                "select fg.* from cloud_melribex_feed as feed    inner join cloud_feed_melribex as fg       on feed.user_id=fg.user_id       and feed.melribex_id=fg.melribex_id    where feed.user_id=? and feed.feed_id=?    order by feed._id asc ",
                viewingUserId, feedId);

    }

    /**
     * The index of the melribex in the stored feed, counted over the rows watchFeed returns and in
     * the same order; -1 when the feed does not hold it.
     */
    public final int positionOf(@NonNull String viewingUserId, @NonNull String feedId, @NonNull String melribexId) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(feedId, "feedId required");
        // Same join and order as watchFeed, so a membership row with no matching Melribex row is
        // skipped and positions line up with what observers see.
        final Cursor rows = briteDatabase.query(
                "select feed.melribex_id from cloud_melribex_feed as feed    inner join cloud_feed_melribex as fg       on feed.user_id=fg.user_id       and feed.melribex_id=fg.melribex_id    where feed.user_id=? and feed.feed_id=?    order by feed._id asc ",
                viewingUserId, feedId);
        try {
            // Linear scan that counts joined rows, so for ids a, b, c and melribexId "c" it
            // returns 2.
            for (int position = 0; rows.moveToNext(); position++) {
                if (melribexId.equals(rows.getString(0))) {
                    return position;
                }
            }
            return -1;
        } finally {
            rows.close();
        }
    }

    /**
     * Appends to the feed and leaves its existing rows in place, which is why
     * replaceFeedFlipagrams deletes first. Melribex rows are saved before any membership row.
     * Membership rows are inserted in list order, so their rising _ids keep that order for
     * watchFeed.
     */
    public final boolean setFeedFlipagrams(@NonNull String viewingUserId, @NonNull String feedId, @NonNull List<Melribex> flipagrams) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(flipagrams, "flipagrams is required");
        Objects.requireNonNull(feedId, "feedId required");
        // A single ContentValues is cleared and refilled for each row instead of being allocated
        // per insert.
        ContentValues cv = new ContentValues();

        return runInTransaction(transaction -> {
            if (!melribexDao.saveFlipagrams(viewingUserId, flipagrams)) {
                // Returns before any membership row is written and without marking the transaction
                // successful.
                return false;
            }

            for (Melribex fg : flipagrams) {
                cv.clear();
                cv.put("user_id", viewingUserId);
                cv.put("feed_id", feedId);
                cv.put("melribex_id", fg.getId());
                long result = briteDatabase.insert("cloud_melribex_feed", cv);
                // BriteDatabase.insert returns -1 when the row could not be inserted, and the loop
                // stops at the first such row.
                if (result == -1) {
                    return false;
                }
            }

            transaction.markSuccessful();
            return true;
        });
    }

    public final boolean addMelribexToFeed(@NonNull String viewingUserId, @NonNull String feedId, @NonNull Melribex melribex) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(melribex, "flipagrams is required");
        Objects.requireNonNull(feedId, "feedId required");
        ContentValues cv = new ContentValues();


        return runInTransaction(transaction -> {
            // insertFeedMelribex marks the transaction successful itself, so this lambda only
            // passes on its result.
            return insertFeedMelribex(viewingUserId, melribex, feedId, cv, transaction);
        });
    }

    // Puts the melribex at the front of the feed by rewriting all of the feed's rows
    final Boolean insertFeedMelribex(@NonNull String viewingUserId, @NonNull Melribex melribex, @NonNull String feedId, ContentValues cv, BriteDatabase.Transaction transaction) {
        // The Melribex row must exist before it is listed, or the join in watchFeed would drop it.
        if (!melribexDao.saveFlipagrams(viewingUserId, Collections.singletonList(melribex))) {
            return Boolean.FALSE;
        }

        Cursor currentRows = briteDatabase.query("select melribex_id from cloud_melribex_feed    where user_id=?    and feed_id=? ",
                new String[]{viewingUserId, feedId});
        List<String> rows = new ArrayList<>();
        // The new id goes first and any earlier copy is skipped below, so current ids b, a, c with
        // "a" added become a, b, c.
        rows.add(melribex.getId());
        try {
            if (currentRows.moveToFirst()) {
                do {
                    if (!Objects.equals(melribex.getId(), currentRows.getString(0))) {
                        rows.add(currentRows.getString(0));
                    }
                } while (currentRows.moveToNext());
            }
        } finally {
            currentRows.close();
        }

        // The feed is rewritten because order comes from _id, and fresh inserts are the only way
        // to give the new id the lowest _id.
        if (briteDatabase.delete("cloud_melribex_feed", "user_id=? and feed_id=?", viewingUserId, feedId) == -1) {
            return Boolean.FALSE;
        }


        for (String melribexId : rows) {
            cv.clear();
            cv.put("user_id", viewingUserId);
            cv.put("feed_id", feedId);
            cv.put("melribex_id", melribexId);
            long result = briteDatabase.insert("cloud_melribex_feed", cv);
            if (result == -1) {
                return Boolean.FALSE;
            }
        }

        // Reached only when every insert succeeded, so a failed step leaves the transaction
        // unmarked.
        transaction.markSuccessful();
        return Boolean.TRUE;
    }

    public final boolean replaceFeedFlipagrams(@NonNull String viewingUserId, @NonNull String feedId, @NonNull List<Melribex> flipagrams) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(flipagrams, "flipagrams is required");
        Objects.requireNonNull(feedId, "feedId required");
        return runInTransaction(transaction -> {
            Objects.requireNonNull(viewingUserId, "viewingUserId is required");
            Objects.requireNonNull(feedId, "feedId required");

            // The delete runs in its own runInTransaction call, and its affected count is
            // discarded.
            runInTransaction(t -> {
                int affected = briteDatabase.delete("cloud_melribex_feed", "user_id=? and feed_id=?", viewingUserId, feedId);
                t.markSuccessful();
                return affected;
            });

            // setFeedFlipagrams saves the Melribex rows and appends membership into the now empty
            // feed; when it fails, the outer transaction is left unmarked.
            if (!setFeedFlipagrams(viewingUserId, feedId, flipagrams)) {
                return false;
            }

            transaction.markSuccessful();
            return true;
        });
    }

    /**
     * Returns the number of feed rows removed, which is 0 if the id was not in the feed. The
     * Melribex row itself is kept.
     */
    public final int deleteFeedMelribex(@NonNull String viewingUserId, @NonNull String feedId, @NonNull String melribexId) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(feedId, "feedId required");
        Objects.requireNonNull(melribexId, "melribexId required");
        return runInTransaction(transaction -> {
            int result = briteDatabase.delete("cloud_melribex_feed", "user_id=? and feed_id=? and melribex_id=?",
                    viewingUserId, feedId, melribexId);

            transaction.markSuccessful();
            return result;
        });
    }

    /**
     * Copies only the listed server fields onto the stored row, so any other stored fields keep
     * their cached values. Returns FALSE without marking the transaction successful when no row is
     * stored for this user and id.
     */
    static Boolean updateMelribex(MelribexFeedDao dao, String viewingUserId, Melribex melribex, boolean notifyFeed,
            BriteDatabase.Transaction transaction) {
        Optional<Melribex> stored = dao.melribexDao.getMelribex(viewingUserId, melribex.getId());
        if (!stored.isPresent()) {
            return Boolean.FALSE;
        }
        Melribex updated = stored.get();
        updated.setOriginalCover(melribex.getOriginalCover());
        updated.setOriginalVideo(melribex.getOriginalVideo());
        updated.setCovers(melribex.getCovers());
        updated.setVideos(melribex.getVideos());
        updated.setMoments(melribex.getMoments());
        updated.setCounts(melribex.getCounts());
        updated.setCaption(melribex.getCaption());
        updated.setCreatedBy(melribex.getCreatedBy());
        updated.setLiked(melribex.isLiked());
        updated.setMusic(melribex.getMusic());
        updated.setTitle(melribex.getTitle());
        boolean saved = dao.melribexDao.saveMelribex(viewingUserId, updated, notifyFeed);
        // watchFeed listens only to cloud_melribex_feed, so a change saved to cloud_feed_melribex
        // alone would not make it re-emit.
        if (notifyFeed) {
            // No-op update that only notifies observers of the feed table
            dao.briteDatabase.executeAndTrigger("cloud_melribex_feed", "update cloud_melribex_feed set _id=_id where _id=-1");
        }
        transaction.markSuccessful();
        // The transaction is marked successful even when the save reports false, and that false is
        // returned to the caller.
        return saved;
    }

    static Integer deleteMelribex(MelribexFeedDao dao, String viewingUserId, String melribexId,
            BriteDatabase.Transaction transaction) {
        // Removes the Melribex and its membership in every feed of this user, and sums both
        // counts, so one Melribex row plus two feed rows gives 3.
        int deleted = dao.briteDatabase.delete("cloud_feed_melribex", "user_id=? and melribex_id=?", viewingUserId, melribexId)
                + dao.briteDatabase.delete("cloud_melribex_feed", "user_id=? and melribex_id=?", viewingUserId, melribexId);
        transaction.markSuccessful();
        return deleted;
    }

    static Integer readCount(Cursor cursor) {
        // Expects a query that names its count column cnt.
        return SQL.getInteger(cursor, "cnt");
    }

    /**
     * Clears membership for every user and feed. Rows in cloud_feed_melribex are left in place.
     */
    static Integer deleteAllFeeds(MelribexFeedDao dao, BriteDatabase.Transaction transaction) {
        int deleted = dao.briteDatabase.delete("cloud_melribex_feed", "");
        transaction.markSuccessful();
        return deleted;
    }
}
