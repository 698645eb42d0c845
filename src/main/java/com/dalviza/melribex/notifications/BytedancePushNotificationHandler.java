/*
 * Turns a PushData payload into a shown notification: handlePush configures a NotificationsHelper
 * from optional payload fields and hands it to PushNotificationHandlerHelper with an id and an
 * open URI. Separate static entry points check per-group rate limiting, set the badge count and
 * forward silent-module extras to MelribexPushNotificationHandler.messageSubject. The class never
 * calls isGroupRateLimited itself, so suppression depends on callers checking it before
 * handlePush.
 */
package com.dalviza.melribex.notifications;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.notifications.BytedanceData.PushData;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Strings;

public class BytedancePushNotificationHandler {

  public static void handlePush(PushData data) {

    // "" + data.id is never null, so the -1 fallback applies only when emptyToNull empties it; an
    // id such as 5000000000 keeps only its low 32 bits after intValue, giving 705032704.
    int intId = Optional.ofNullable("" + data.id)
        .map(Strings::emptyToNull)
        .map(id -> Long.valueOf(id).intValue())
        .orElse(-1);

    NotificationsHelper notificationsHelper = new NotificationsHelper(MelribexApplication.getAppContext())
        .applyDefaults();

    Optional.ofNullable(data.title)
        .map(Strings::emptyToNull)
        .ifPresent(notificationsHelper::setTitle);


    Optional.ofNullable(data.content)
        .map(Strings::emptyToNull)
        .ifPresent(notificationsHelper::setText);


    // Apply icon
    Optional.ofNullable(data.imageUrl)
        .map(Strings::emptyToNull)
        .map(Uri::parse)
        .ifPresent(notificationsHelper::setLargeIconFromUri);

    // The big picture is given the raw title and content, even when those were null or empty and
    // skipped above.
    Optional.ofNullable(data.extra)
        .map(extra -> extra.bigImageUrl)
        .map(Strings::emptyToNull)
        .map(Uri::parse)
        .ifPresent(uri -> {
          notificationsHelper.setBigPictureFromUri(uri, data.title, data.content);
        });

    // Any positive headsUp value enables heads-up; zero or negative leaves the display options
    // unchanged.
    Optional.ofNullable(data.extra)
        .map(extra -> extra.headsUp)
        .filter(hu -> hu > 0)
        .ifPresent(hu -> {
          notificationsHelper.displayOptions = notificationsHelper.displayOptions.withHeadsUp();
        });

    // keepTop is a number of days
    Optional.ofNullable(data.extra)
        .map(extra -> extra.keepTop)
        .filter(kt -> kt > 0)
        .ifPresent(kt -> {
          // For kt = 2 this is now + 172800000 ms; the long literal makes the product long, so
          // large day counts do not wrap as int.
          notificationsHelper.setWhen(System.currentTimeMillis() + kt * 86400000L);
          notificationsHelper.displayOptions = notificationsHelper.displayOptions.withKeepTop();
        });

    Optional.ofNullable(data.extra)
        .map(extra -> extra.frequencyControlTimeInterval)
        .filter(interval -> interval > 0L)
        .ifPresent(interval -> {
          notificationsHelper.throttleSeconds = interval;
        });

    PushNotificationHandlerHelper.showPushNotification(notificationsHelper, intId, Uri.parse(data.openUrl));



  }

  public static boolean isGroupRateLimited(PushData data) {
    if (data != null) {
      try {
        // A missing extra or interval becomes 0, which skips the check.
        long groupTimeIntervalInMs = Optional.ofNullable(data.extra)
            .map(extra -> extra.filterTimeInterval)
            .orElse(0L);

        // Both a nonzero groupId and a positive interval are needed; the group is keyed by its
        // decimal string.
        if (data.groupId != 0L && groupTimeIntervalInMs > 0L) {
          return PushNotificationHandlerHelper.isRateLimited(String.valueOf(data.groupId), groupTimeIntervalInMs);
        }
      } catch (Exception e) {
        // Any failure is printed and reported as not limited, so the push is not suppressed.
        e.printStackTrace();
      }
    }
    return false;
  }

  public static void applyBadge(int count) {
    BadgeUtils.setBadgeCount(count);
  }


  public static void applyExtraData(PushData.ExtraData extraData) {
    // Only fg entries typed silent_module_type reach subscribers of the shared subject, which
    // receive silentModuleType.
    Optional.ofNullable(extraData)
        .map(extra -> extra.fg)
        .filter(Lambdas::isNotNull)
        .filter(fg -> fg.fgType.equals("silent_module_type"))
        .ifPresent(fg -> {
          MelribexPushNotificationHandler.messageSubject.onNext(fg.silentModuleType);
        });

  }



}
