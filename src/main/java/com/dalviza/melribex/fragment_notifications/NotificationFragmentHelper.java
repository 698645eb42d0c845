/*
 * Helpers for the notifications screen that style parts of notification sentences, place headers
 * and count activities by a reference time, and format the users who liked a video. Each span
 * helper finds a phrase by its first occurrence in the plain sentence and marks that range on a
 * SpannableStringBuilder, so both must hold text with the same offsets. The activity helpers
 * compare parsed creation timestamps with a last-seen time. The user helpers put one user in front
 * of a list, pick names from it and sort it by name length.
 */
package com.dalviza.melribex.fragment_notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.bytedance.common.utility.Lists;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.debug.ErrorEvent;
import com.dalviza.melribex.util.TimeStamps;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class NotificationFragmentHelper {

    /**
     * Source labels returned by getActivitySourceName.
     */
    public static final String ACTIVITY_GOOGLE_PLUS = "Google Plus";

    public static final String ACTIVITY_ADDRESS_BOOK = "Address Book";

    public static final String ACTIVITY_TWITTER = "Twitter";

    public static final String ACTIVITY_INSTA = "Instagram";

    public static final String ACTIVITY_FB = "Facebook";

    public static final String ACTIVITY_UNKNOWN = "unknown";

    /**
     * Marks trackNotificationTapped's event parameter; with SOURCE retention it is discarded at
     * compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface NotificationTrackingEvent{}

    public static void applyClickableSpan(
            final String sentence,
            SpannableStringBuilder spannableSentence,
            final String spannable, final Typeface blackTextTypeface, final Action0 action){
        // Only the first occurrence of the phrase is styled; end is computed before the miss
        // check, so the miss branch must reset it as well.
        int start = sentence.indexOf(spannable);
        int end = start + spannable.length();

        // When the phrase is absent, an error event records both strings and the whole sentence
        // becomes clickable, rather than passing -1 to setSpan.
        if (start == -1) {
            ErrorEvent errorEvent = new ErrorEvent();
            errorEvent.errorMessage = "SENTENCE: " + sentence + " :SPANNABLE: " + spannable;
            errorEvent.send();
            //to prevent crash lets assign default values
            start = 0;
            end = sentence.length();
        }

        // Tapping the range runs the given action; EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge outside the span.
        spannableSentence.setSpan(new ClickableSpan() {
            @Override
            public final void onClick(View widget) {
                action.call();
            }

            @Override
            public final void updateDrawState(TextPaint ds) {
                // super applies the default link colour and underline, and the next lines replace
                // them with black, no underline and the supplied typeface.
                super.updateDrawState(ds);
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
                ds.setTypeface(blackTextTypeface);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applyBoldSpan(final String sentence, SpannableStringBuilder spannableSentence, final String spannable) {
        // Requires the phrase to occur in sentence; there is no fallback here as there is in
        // applyClickableSpan.
        int start = sentence.indexOf(spannable);
        int end = start + spannable.length();

        spannableSentence.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applyGrayColorSpan(final String sentence, SpannableStringBuilder spannableSentence, final String spannable) {
        int start = sentence.indexOf(spannable);
        int end = start + spannable.length();

        spannableSentence.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static final String NOTIFICATION_TAPPED = "Notification Tapped";

    public static String getActivitySourceName(final NotificationActivity activity) {
        // Checks run in a fixed order and the first match wins, so an activity flagged as both
        // Facebook and Instagram reports Facebook; if nothing matches, the result is unknown.
        return activity.isFacebook() ? ACTIVITY_FB : activity.isAddressBook() ? ACTIVITY_ADDRESS_BOOK :
                activity.isGooglePlus() ? ACTIVITY_GOOGLE_PLUS : activity.isInstagram() ? ACTIVITY_INSTA :
                        activity.istwitter() ? ACTIVITY_TWITTER : ACTIVITY_UNKNOWN;
    }

    public static void trackNotificationTapped(@NotificationTrackingEvent String notificationEvent, String interactionType) {

        // Sent under the NOTIFICATION_TAPPED event name with the type and interaction as
        // properties.
        Map<String, Object> properties = new HashMap<>();
        properties.put("Notification Type", notificationEvent);
        properties.put("Interaction", interactionType);
        MetricsClient.logEvent(NOTIFICATION_TAPPED, properties);
    }

    /**
     * Changes and returns the given list. A new-activity header is added only if the item at index
     * 0 is at or after last seen; an old-activity header then goes before the first later item
     * older than last seen. Example: last seen 100 and dates [150,120,90,80] give
     * [new,150,120,old,90,80]; if the top date is 90, nothing is inserted.
     */
    static List<NotificationActivity> insertActivityHeaders(final List<NotificationActivity> activityList, final String lastSeenActivityDate) {

        if (activityList.isEmpty()) {
            return activityList;
        }

        final long lastSeenDate = TimeStamps.parseTimeStamp(lastSeenActivityDate);
        final long topThisActivityDate = TimeStamps.parseTimeStamp(activityList.get(0).getDateCreated());

        if (topThisActivityDate >= lastSeenDate) {

            final NotificationActivity newActivityHeader = new NotificationActivity();
            newActivityHeader.setActivityType("header new activity");

            activityList.add(0, newActivityHeader);

            // Starting at 1 skips the header just inserted, and break keeps it to a single old
            // header.
            for (int i = 1; i < activityList.size(); i++) {
                final long nextFeedItemDate = TimeStamps.parseTimeStamp(activityList.get(i).getDateCreated());

                if (nextFeedItemDate < lastSeenDate) {
                    final NotificationActivity oldActivityHeader = new NotificationActivity();
                    oldActivityHeader.setActivityType("header old activity");

                    activityList.add(i, oldActivityHeader);
                    break;
                }
            }
        }

        return activityList;
    }

    /**
     * Counts only items strictly newer than dateModified; for example, reference 100 with dates
     * [150,100,90] gives 1, because the equal date is not counted.
     */
    static int countActivitiesAfter(final List<NotificationActivity> activities, String dateModified) {

        final long lastVisitDate = TimeStamps.parseTimeStamp(dateModified);
        int newActivitiesCount = 0;

        for (NotificationActivity activity : activities) {
            if (TimeStamps.parseTimeStamp(activity.getDateCreated()) > lastVisitDate) {
                newActivitiesCount++;
            }
        }

        return newActivitiesCount;
    }

    /**
     * Builds a new list with user first, followed by the entries of users; the passed list itself
     * is not modified.
     */
    public static List<User> mergeUserWithList(final List<User> users, final User user){
        List<User> mergedValue = new ArrayList<>();
        mergedValue.add(user);

        if (!Lists.isEmpty(users)){
            mergedValue.addAll(users);
        }
        return mergedValue;
    }

    public static String buildLikedYourVideoText(Context context, List<User> everyone, final String timeAgo){
        // A null list counts as zero users and yields an empty string.
        final int numOfUsers = everyone != null ? everyone.size() : 0;
        final String likedYourVideo;
        switch (numOfUsers) {
            case 0:
                likedYourVideo = "";
                break;
            case 1:
                likedYourVideo = context.getString(R.string.fg_notification_liked_your_video, everyone.get(0).getName(), timeAgo);
                break;
            case 2:
                likedYourVideo = context.getString(R.string.fg_notification_two_liked_your_video, everyone.get(0).getName(), everyone.get(1).getName(), timeAgo);
                break;
            case 3:
                likedYourVideo = context.getString(R.string.fg_notification_three_liked_your_video, everyone.get(0).getName(), everyone.get(1).getName(),  timeAgo);
                break;
            default:
                // Four or more users show the first two names and the rest as a count: five users
                // pass numOfUsers - 2 = 3.
                likedYourVideo = context.getString(R.string.fg_notification_many_liked_your_video, everyone.get(0).getName(), everyone.get(1).getName(), numOfUsers - 2, timeAgo);
                break;
        }

        return likedYourVideo;
    }

    public static String getSecondUserName(List<User> users){
        final String userName;
        // With exactly one user, that user's name is returned; a null or empty list gives an empty
        // string.
        final int numOfUsers = users != null ? users.size() : 0;
        switch (numOfUsers){
            case 0:
                userName = "";
                break;
            case 1:
                userName = users.get(0).getName();
                break;
            default:
                userName = users.get(1).getName();
                break;
        }
        return userName;
    }

    public static void sortUsersByNameLength(List<User> users){
        // Shorter names sort first; if either name is null the pair compares as equal, and because
        // Collections.sort is stable, such users keep their relative order.
        Collections.sort(users, (lhs, rhs) -> {
            int comparison = 0;
            if (lhs.getName() != null && rhs.getName() != null) {
                if (lhs.getName().length() > rhs.getName().length()) {
                    comparison = 1;
                } else if (lhs.getName().length() < rhs.getName().length()) {
                    comparison = -1;
                }
            }
            return comparison;
        });
    }


}
