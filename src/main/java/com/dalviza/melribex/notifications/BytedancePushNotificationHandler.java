package com.dalviza.melribex.notifications;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.notifications.BytedanceData.PushData;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Strings;

public class BytedancePushNotificationHandler {

  /**
   * Builds one notification from a push. Empty strings and non-positive numbers are skipped, so
   * those options are simply not applied.
   */
  public static void handlePush(PushData data) {

    // Concatenation turns id into text whatever its type; a null id becomes the text "null".
    int intId = Optional.b("" + data.id)
        .a(Strings::emptyToNull)
        .a(Integer::valueOf)
        .c(-1);

    NotificationsHelper notificationsHelper = new NotificationsHelper(MelribexApplication.getAppContext())
        .applyDefaults();

    Optional.b(data.title)
        .a(Strings::emptyToNull)
        .a(notificationsHelper::setText);


    Optional.b(data.content)
        .a(Strings::emptyToNull)
        .a(notificationsHelper::setTitle);


    // Apply icon
    Optional.b(data.imageUrl)
        .a(Strings::emptyToNull)
        .a(Uri::parse)
        .a(notificationsHelper::setLargeIconFromUri);

    Optional.b(data.extra)
        .a(extra -> extra.bigImageUrl)
        .a(Strings::emptyToNull)
        .a(Uri::parse)
        .a(uri -> {
          notificationsHelper.setBigPictureFromUri(uri, data.title, data.content);
        });

    Optional.b(data.extra)
        .a(extra -> extra.headsUp)
        .a(hu -> hu > 0)
        .a(hu -> {
          notificationsHelper.displayOptions = notificationsHelper.displayOptions.withHeadsUp();
        });

    // keepTop is a number of days
    Optional.b(data.extra)
        .a(extra -> extra.keepTop)
        .a(kt -> kt > 0)
        .a(kt -> {
          // Converts keepTop from days to milliseconds. The long literal keeps the product out of
          // int overflow; kt=2 gives now + 172800000.
          notificationsHelper.setWhen(System.currentTimeMillis() + kt * 86400000L);
          notificationsHelper.displayOptions = notificationsHelper.displayOptions.withKeepTop();
        });

    Optional.b(data.extra)
        .a(extra -> extra.frequencyControlTimeInterval)
        .a(interval -> interval > 0L)
        .a(interval -> {
          // Only a positive interval is copied onto the helper.
          notificationsHelper.frequencyControlInterval = interval;
        });

    PushNotificationHandlerHelper.showPushNotification(notificationsHelper, intId, Uri.parse(data.openUrl));



  }

  /**
   * Returns false when data is null, groupId is 0, the interval is not positive, or anything
   * throws. Otherwise returns the rate-limit check keyed by the groupId string.
   */
  public static boolean isGroupAllowed(PushData data) {
    if (data != null) {
      try {
        long groupTimeIntervalInMs = Optional.b(data.extra)
            .a(extra -> extra.filterTimeInterval)
            .c(0L);

        if (data.groupId != 0L && groupTimeIntervalInMs > 0L) {
          return PushNotificationHandlerHelper.isRateLimited(String.valueOf(data.groupId), groupTimeIntervalInMs);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static void applyBadge(int count) {
    BadgeUtils.setBadgeCount(count);
  }


  public static void applyExtraData(PushData.ExtraData extraData) {
    Optional.b(extraData)
        .a(extra -> extra.fg)
        .a(Lambdas::isNotNull)
        .a(fg -> fg.fgType.equals("silent_module_type"))
        .a(fg -> {
          MelribexPushNotificationHandler.messageSubject.onNext(fg.silentModuleType);
        });

  }



}
