/*
 * Models one entry of the notification activity feed: an activityType string, checked by lint
 * against the ActivityType constants, plus optional fields such as a melribex, comment, users,
 * hashtag, position, platform flags, asset lists and deep links. The string constants list the
 * allowed activity types and platform names, and the two source-only annotations let lint check
 * strings against them. The five platform flags are bound to JSON keys through Jackson's
 * JsonProperty. Instances travel between Android components as Parcelables through CREATOR.
 */
package com.dalviza.melribex.api.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.User;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class NotificationActivity extends AbstractModelObject implements Parcelable {

    /**
     * These two values are not in ActivityType; they contain spaces, so neither can equal any
     * activity-type string below.
     */
    public static final String HEADER_NEW_ACTIVITY = "header new activity";
    public static final String HEADER_OLD_ACTIVITY = "header old activity";

    /**
     * Lint accepts only these strings where ActivityType is applied; all 19 activity constants are
     * listed. SOURCE retention drops the annotation at compile time, so it does no runtime
     * checking.
     */
    @StringDef(value = { MELRIBEX_LIKED_ACTIVITY,
            CONTACT_JOINED_ACTIVITY,
            USER_FOLLOWED_ACTIVITY,
            MELRIBEX_SHARE_ACTIVITY,
            RE_FLIPPED_ACTIVITY,
            MELRIBEX_COMMENTED_ACTIVITY,
            MELRIBEX_USER_TAGGED_ACTIVITY,
            RANKED_ON_HASHTAG_LEADER_BOARD_ACTIVITY,
            COMMENT_LIKED_ACTIVITY,
            MELRIBEX_MENTIONED_ACTIVITY,
            MELRIBEX_FEATURED_ACTIVITY,
            RANKED_ON_GLOBAL_LEADER_BOARD_ACTIVITY,
            FIRST_VIEW_RECEIVED_ACTIVITY,
            DURATION_VIEWED_THRESHOLD_REACHED_ACTIVITY,
            USER_DURATION_VIEWED_THRESHOLD_REACHED_ACTIVITY,
            PROMOTIONAL_ACTIVITY,
            CURRENCY_BOOST_THRESHOLD_REACHED_ACTIVITY,
            MELRIBEX_ADDED_TO_CHALLENGE_ACTIVITY,
            COMMENT_MENTIONED_ACTIVITY })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityType {
    }

    /**
     * Two platform names contain spaces, so "Google Plus" and "Address Book" differ from the JSON
     * keys "googlePlus" and "addressBook" used for the flags below.
     */
    @StringDef(value = { PLATFORM_INSTAGRAM, PLATFORM_FACEBOOK, PLATFORM_TWITTER, PLATFORM_GOOGLE_PLUS, PLATFORM_ADDRESS_BOOK, PLATFORM_UNKNOWN })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlatformType {
    }

    /**
     * Comparisons against activityType are case-sensitive. "ReflippedActivity" and
     * "MelribexSharedActivity" differ from their constant names, so match on the string value,
     * not the constant's name.
     */
    public static final String CONTACT_JOINED_ACTIVITY = "ContactJoinedActivity";
    public static final String USER_FOLLOWED_ACTIVITY = "UserFollowedActivity";
    public static final String MELRIBEX_LIKED_ACTIVITY = "MelribexLikedActivity";
    public static final String COMMENT_LIKED_ACTIVITY = "CommentLikedActivity";
    public static final String MELRIBEX_SHARE_ACTIVITY = "MelribexSharedActivity";
    public static final String RE_FLIPPED_ACTIVITY = "ReflippedActivity";
    public static final String MELRIBEX_COMMENTED_ACTIVITY = "MelribexCommentedActivity";
    public static final String MELRIBEX_USER_TAGGED_ACTIVITY = "MelribexUserTaggedActivity";
    public static final String RANKED_ON_HASHTAG_LEADER_BOARD_ACTIVITY = "RankedOnHashtagLeaderboardActivity";
    public static final String MELRIBEX_MENTIONED_ACTIVITY = "MelribexMentionedActivity";
    public static final String MELRIBEX_FEATURED_ACTIVITY = "MelribexFeaturedActivity";
    public static final String RANKED_ON_GLOBAL_LEADER_BOARD_ACTIVITY = "RankedOnGlobalLeaderboardActivity";
    public static final String FIRST_VIEW_RECEIVED_ACTIVITY = "FirstViewReceivedActivity";
    public static final String DURATION_VIEWED_THRESHOLD_REACHED_ACTIVITY = "DurationViewedThresholdReachedActivity";
    public static final String USER_DURATION_VIEWED_THRESHOLD_REACHED_ACTIVITY = "UserDurationViewedThresholdReachedActivity";
    public static final String PROMOTIONAL_ACTIVITY = "PromotionalActivity";
    public static final String CURRENCY_BOOST_THRESHOLD_REACHED_ACTIVITY = "CurrencyBoostThresholdReachedActivity";
    public static final String MELRIBEX_ADDED_TO_CHALLENGE_ACTIVITY = "MelribexAddedToChallengeActivity";
    public static final String COMMENT_MENTIONED_ACTIVITY = "CommentMentionedActivity";

    public static final String PLATFORM_INSTAGRAM = "Instagram";
    public static final String PLATFORM_FACEBOOK = "Facebook";
    public static final String PLATFORM_TWITTER = "Twitter";
    public static final String PLATFORM_GOOGLE_PLUS = "Google Plus";
    public static final String PLATFORM_ADDRESS_BOOK = "Address Book";
    public static final String PLATFORM_UNKNOWN = "unknown";

    private String id;
    /**
     * Compared case-sensitively against the constants above; getActivityType is annotated with
     * ActivityType, so lint checks how callers use its result against the listed constants.
     */
    private String activityType;

    private Melribex melribex;
    private Comment comment;
    /**
     * Starts as a fixed timestamp string in year-month-day hours:minutes:seconds.milliseconds
     * form, which getDateCreated returns until another value is assigned.
     */
    private String dateCreated = "2000-11-28 20:19:47.663";
    private User user;
    /**
     * Null rather than an empty list when never assigned.
     */
    private List<User> others;
    private User follower;
    private User target;
    /**
     * Primitive, so 0 when never assigned; the same holds for position.
     */
    private int durationViewed;
    private User contact;
    private RichText message;
    private String hashtag;
    private int position;
    /**
     * This and the four flags below bind JSON keys without the is prefix ("facebook", "instagram",
     * "twitter", "googlePlus", "addressBook"); a key missing from the payload leaves its flag
     * false.
     */
    @JsonProperty("facebook")
    private boolean isFacebook;
    @JsonProperty("instagram")
    private boolean isInstagram;
    @JsonProperty("twitter")
    private boolean isTwitter;
    @JsonProperty("googlePlus")
    private boolean isGooglePlus;
    @JsonProperty("addressBook")
    private boolean isAddressBook;
    /**
     * Left and right asset lists plus left, center and right deep links; there is no center asset
     * list. Each is null when never assigned.
     */
    private List<Asset> leftAssets;
    private List<Asset> rightAssets;
    private String leftDeepLink;
    private String centerDeepLink;
    private String rightDeepLink;

    /**
     * Static accessor returning the comment-mentioned constant under the ActivityType annotation,
     * so lint treats the returned value as a checked activity type.
     */
    @ActivityType
    public static String getCommentMentionedActivity() {
        return COMMENT_MENTIONED_ACTIVITY;
    }

    public List<Asset> getLeftAssets() {
        return leftAssets;
    }

    public List<Asset> getRightAssets() {
        return rightAssets;
    }

    public String getLeftDeepLink() {
        return leftDeepLink;
    }

    public String getCenterDeepLink() {
        return centerDeepLink;
    }

    public String getRightDeepLink() {
        return rightDeepLink;
    }

    public RichText getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public String getId() {
        return id;
    }

    @ActivityType
    public String getActivityType() {
        return activityType;
    }

    /**
     * Takes any string; nothing here checks it against the ActivityType constants.
     */
    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public Melribex getMelribex() {
        return melribex;
    }

    public Comment getComment() {
        return comment;
    }

    public User getUser() {
        return user;
    }

    public List<User> getOthers() {
        return others;
    }

    public User getFollower() {
        return follower;
    }

    /**
     * The only setter besides setActivityType; every other field is read-only from outside this
     * class.
     */
    public void setFollower(User follower) {
        this.follower = follower;
    }

    public User getTarget() {
        return target;
    }

    public int getDurationViewed() {
        return durationViewed;
    }

    public User getContact() {
        return contact;
    }

    public String getHashtag() {
        return hashtag;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFacebook() {
        return isFacebook;
    }

    public boolean isInstagram() {
        return isInstagram;
    }

    /**
     * Returns the field bound to the "twitter" key.
     */
    public boolean istwitter() {
        return isTwitter;
    }

    public boolean isGooglePlus() {
        return isGooglePlus;
    }

    public boolean isAddressBook() {
        return isAddressBook;
    }

    public NotificationActivity() {
    }

    public NotificationActivity(Parcel in) {

    }

    /**
     * Android finds this field by name when rebuilding from a Parcel; newArray supplies typed
     * arrays of the requested size.
     */
    public static final Creator<NotificationActivity> CREATOR = new Creator<NotificationActivity>() {
        @Override
        public NotificationActivity createFromParcel(Parcel source) {
            return new NotificationActivity(source);
        }

        @Override
        public NotificationActivity[] newArray(int size) {
            return new NotificationActivity[size];
        }
    };
}
