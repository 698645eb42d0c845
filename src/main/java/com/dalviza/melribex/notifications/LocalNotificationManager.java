package com.dalviza.melribex.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Pair;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.notification.NotificationApi;
import com.dalviza.melribex.api.notification.NotificationData;
import com.dalviza.melribex.api.notification.NotificationDataDao;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Prefs;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class LocalNotificationManager extends BroadcastReceiver {

    /**
     * Extra keys of the alarm intent; onReceive ignores intents without EXTRA_ID and takes the
     * direct path only when all three are present.
     */
    static final String EXTRA_ID = ActivityConstants.extraName("ID");
    static final String EXTRA_NOTIFICATION = ActivityConstants.extraName("NOTIFICATION");
    static final String EXTRA_INTENT = ActivityConstants.extraName("INTENT");

    public static final Random random = new Random();

    /**
     * Shared by every receiver call and read on the main thread in onReceive; interceptors run in
     * list order and the first that returns true stops the notification.
     */
    public static List<Func2<Intent, Notification, Boolean>> interceptors = new ArrayList<>();

    public static void addInterceptor(Func2<Intent, Notification, Boolean> interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * ArrayList.remove compares with equals, which a lambda does not override, so the same
     * instance that was added must be passed.
     */
    public static void removeInterceptor(Func2<Intent, Notification, Boolean> interceptor) {
        interceptors.remove(interceptor);
    }

    public static Func2<Intent, Notification, Boolean> createUriInterceptor(String authority, String path) {
        final Func2<Intent, Notification, Boolean> defaultFunc = (x, n) -> true;
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The code 100 only has to differ from NO_MATCH, since the result is compared against
        // NO_MATCH alone.
        matcher.addURI(authority, path, 100);

        // Matches only when the intent's link fits the authority and path. A null intent or null
        // data never matches.
        return (intent, notification) -> intent == null ? false
                : intent.getData() == null ? false
                : matcher.match(wrappedLink(intent.getData())) == UriMatcher.NO_MATCH ? false
                : defaultFunc.call(intent, notification);
    }

    /**
     * The link a notification's tap intent carries: the intents shown here wrap it in a
     * push-notification-tapped link ("uri" parameter), which interceptors look through.
     */
    private static Uri wrappedLink(Uri data) {
        // Data with any other authority, or with no "uri" parameter, is matched as it stands.
        String wrapped = "push-notification-tapped".equals(data.getAuthority()) ? data.getQueryParameter("uri") : null;
        return wrapped == null ? data : Uri.parse(wrapped);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the filters and the direct path run inside onReceive; the stored-row path continues
        // on the io scheduler and posting happens later on the main thread.
        Observable.just(intent)
                .filter(notificationIntent -> {
                    if (!notificationIntent.hasExtra(EXTRA_ID)) {
                        Log.debug("Fg/LocalNotificationManager", "Received unknown notification: "+notificationIntent);
                        return false;
                    } else {
                        Log.debug("Fg/LocalNotificationManager", "Received notification: "+notificationIntent+" id: "+notificationIntent.getIntExtra(EXTRA_ID, -1));
                        return true;
                    }
                })
                .flatMap(notificationIntent -> {
                    Observable<Pair<Intent, Notification>> result;
                    // A Notification scheduled with scheduleNotification(Context, long, int,
                    // Intent, Notification) carries all three extras; one scheduled from
                    // NotificationData carries only the id and is rebuilt from its row.
                    if (notificationIntent.hasExtra(EXTRA_ID)
                        && notificationIntent.hasExtra(LocalNotificationManager.EXTRA_NOTIFICATION)
                        && notificationIntent.hasExtra(EXTRA_INTENT)) {
                        final Intent originalIntent = notificationIntent.getParcelableExtra(EXTRA_INTENT);
                        Intent systemIntent = originalIntent;
                        // Mutates the unparceled intent in place; its previous data string becomes
                        // the wrapped "uri" parameter that wrappedLink unwraps again.
                        systemIntent.setData(new Uri.Builder().scheme("melribex").authority("push-notification-tapped").appendQueryParameter("uri", originalIntent.getDataString()).build());
                        // The id is copied onto the tap intent because the subscriber reads it
                        // from pair.first to choose the notification id.
                        systemIntent.putExtra(EXTRA_ID, notificationIntent.getIntExtra(EXTRA_ID, -1));
                        // Lets the tap intent's extras be unparceled with the app's class loader
                        // when they hold the app's own Parcelable types.
                        systemIntent.setExtrasClassLoader(LocalNotificationManager.class.getClassLoader());
                        result = Observable.just(Pair.create(systemIntent, notificationIntent.<Notification>getParcelableExtra(LocalNotificationManager.EXTRA_NOTIFICATION)));

                    } else {
                        // The filter above guarantees EXTRA_ID, so the fallback -1 is not used
                        // here.
                        final int id = notificationIntent.getIntExtra(EXTRA_ID, -1);
                        NotificationApi db = new NotificationApi(context);
                        // A SqlBrite query re-emits whenever the table changes; take(1) completes
                        // after the first non-null row, so removing that row further down does not
                        // trigger another run.
                        result = db.notificationDataDao.briteDatabase.createQuery("pending_notifications",
                                        "select * from pending_notifications    where notification_id=? ",
                                        new String[]{String.valueOf((long) id)})
                                .mapToOne(NotificationDataDao.notificationDataFromCursor)
                                .filter(Lambdas::isNotNull)
                                .take(1)
                                .observeOn(Schedulers.io())
                                .map(notificationData -> {
                                    // Instantiate Notification
                                    NotificationsHelper helper = new NotificationsHelper(context).applyDefaults();

                                    // Each stored field is applied only when non-null; otherwise
                                    // the value set by applyDefaults stays.
                                    Optional<Uri> icon = Optional.ofNullable(notificationData.getIconUri());
                                    icon.ifPresent(helper::setLargeIconFromUri);

                                    Optional<int[]> lights = Optional.ofNullable(notificationData.getLights());
                                    lights.ifPresent(helper::setLights);

                                    Optional<Uri> sound = Optional.ofNullable(notificationData.getSoundUri());
                                    sound.ifPresent(helper::setSound);

                                    Optional<String> text = Optional.ofNullable(notificationData.getText());
                                    text.ifPresent(helper::setText);

                                    Optional<String> title = Optional.ofNullable(notificationData.getTitle());
                                    title.ifPresent(helper::setTitle);

                                    Optional<long[]> vibration = Optional.ofNullable(notificationData.getVibration());
                                    vibration.ifPresent(helper::setVibrate);

                                    Optional<Long> when = Optional.ofNullable(notificationData.getWhen());
                                    when.ifPresent(helper::setWhen);

                                    // The big-picture style also receives the title and text,
                                    // which may be null when the row lacks them.
                                    Optional.ofNullable(notificationData.getBigPictureUri())
                                            .ifPresent(value -> {
                                                helper.setBigPictureFromUri(value, notificationData.getTitle(), notificationData.getText());
                                            });

                                    // Cleanup & return
                                    db.notificationDataDao.removePendingNotification(id);

                                    // The row was removed just above, before the interceptors and
                                    // preference check, so a dropped notification is not kept in
                                    // storage either.
                                    return Pair.create(notificationData, helper);
                                })
                                .map(pair -> {
                                    // The stored deeplink is wrapped the same way as on the direct
                                    // path; a null deeplink throws here and ends in the error
                                    // callback.
                                    final Uri uri = new Uri.Builder()
                                            .scheme("melribex")
                                            .authority("push-notification-tapped")
                                            .appendQueryParameter("uri", pair.first.getDeeplinkUri().toString())
                                            .build();


                                    // The ACTION_VIEW intent names no component, so the system
                                    // resolves it to an activity that handles the wrapper link.
                                    return Pair.create(new Intent(Intent.ACTION_VIEW).setData(uri).putExtra(EXTRA_ID, id), pair.second.builder.build());
                                });
                    }

                    return result;
                })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(Lambdas::isNotNull)
                    .filter(pair -> {
                        // Example: with interceptors [a, b], if a returns true, b is never called
                        // and the notification is dropped.
                        for (Func2<Intent, Notification, Boolean> interceptor : interceptors) {
                            if (interceptor.call(pair.first, pair.second)) {
                                new StringBuilder("Notification intercepted: ").append(pair);
                                return false;
                            }
                        }

                        return true;
                    })
                    .filter(notification -> Prefs.areNotificationsEnabled())
                    .subscribe(pair -> {
                        NotificationManager nm = NotificationManager.class.cast(context.getSystemService(Context.NOTIFICATION_SERVICE));
                        // Request code 0 with FLAG_UPDATE_CURRENT means tap intents that compare
                        // equal, which ignores extras and so here depends mainly on the wrapped
                        // link, share one PendingIntent whose extras (EXTRA_ID included) are
                        // replaced by the latest one.
                        pair.second.contentIntent = PendingIntent.getActivity(context, 0, pair.first, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Posting under the id replaces any notification already shown with the
                        // same id.
                        nm.notify(pair.first.getIntExtra(EXTRA_ID, -1), pair.second);
                    }, throwable -> Log.error("Fg/LocalNotificationManager", "Error receiving notification", throwable));
    }

    /**
     * Schedules an already built notification for the wall-clock time in milliseconds and packs it
     * with its tap intent into the alarm's extras. Both the Notification and the Intent passed in
     * are modified on this path or in the fallback.
     */
    public static void scheduleNotification(Context context, long time, int id, Intent intent, Notification notification) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        notification.when = time;

        Intent _intent = new Intent(context, LocalNotificationManager.class);
        _intent.putExtra(EXTRA_ID, id);
        _intent.putExtra(EXTRA_NOTIFICATION, notification);
        _intent.putExtra(EXTRA_INTENT, intent);

        // Request code id plus FLAG_UPDATE_CURRENT makes a second call with the same id reuse the
        // PendingIntent with new extras, so its single alarm takes the new time and content.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // A null PendingIntent, or any exception while setting the alarm, sends the request
            // through the fallback; the exception is also reported to Crashlytics.
            if (pi != null) {
                mgr.set(AlarmManager.RTC_WAKEUP, notification.when, pi);
            } else {
                scheduleNotificationFallback(context, time, id, intent, notification);
            }
        } catch (Exception e) {
            scheduleNotificationFallback(context, time, id, intent, notification);
            Crashlytics.logException(e);
        }
    }

    private static void scheduleNotificationFallback(Context context, long time, int id, Intent intent, Notification notification) {
        // Before retrying, the EXTRA_MELRIBEX_NOTIFICATION extra is stripped from the caller's tap
        // intent.
        intent.removeExtra(ActivityConstants.EXTRA_MELRIBEX_NOTIFICATION);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        notification.when = time;

        Intent _intent = new Intent(context, LocalNotificationManager.class);
        _intent.putExtra(EXTRA_ID, id);
        _intent.putExtra(EXTRA_NOTIFICATION, notification);
        _intent.putExtra(EXTRA_INTENT, intent);

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this id and builds a new one
        // instead of updating it in place.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            mgr.set(AlarmManager.RTC_WAKEUP, notification.when, pi);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * delay is in milliseconds and added to the current wall-clock time, matching the RTC_WAKEUP
     * alarm type used downstream.
     */
    public static void scheduleNotificationDelayed(Context context, long delay, int id, Intent notification, Notification n) {
        scheduleNotification(context, System.currentTimeMillis() + delay, id, notification, n);
    }

    public static void scheduleNotificationAfterSecond(Context context, int id, Intent notification, Notification n) {
        scheduleNotificationDelayed(context, 1000L, id, notification, n);
    }

    /**
     * Stores the notification in pending_notifications and sets an alarm for its time. The alarm
     * carries only the id, so onReceive rebuilds the notification from the stored row. Scheduling
     * the same id again replaces the earlier alarm.
     */
    public static void scheduleNotification(Context context, NotificationData data) {
        final int id = data.getId();
        // The row is written before the alarm is set, so it exists when the alarm fires and
        // onReceive reads it by id.
        new NotificationApi(context).notificationDataDao.insertPendingNotification(data);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent _intent = new Intent(context, LocalNotificationManager.class);
        _intent.putExtra(EXTRA_ID, id);
        PendingIntent pi = PendingIntent.getBroadcast(context, id, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A null time makes the alarm due at once, so it fires right away.
        final long when = data.getWhen() != null ? data.getWhen() : System.currentTimeMillis();
        try {
            mgr.set(AlarmManager.RTC_WAKEUP, when, pi);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Cancels the alarm of the given id, drops its stored row and removes the notification if it
     * is showing.
     */
    public static void cancelNotification(Context context, int id) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent _intent = new Intent(context, LocalNotificationManager.class);
        _intent.putExtra(EXTRA_ID, id);
        // FLAG_NO_CREATE only looks up an existing PendingIntent; intent matching ignores extras,
        // so alarms from either scheduleNotification overload are found by component and request
        // code id.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, _intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            mgr.cancel(pi);
            pi.cancel();
        }
        // The stored row and the shown notification are cleared even when no alarm was found.
        new NotificationApi(context).notificationDataDao.removePendingNotification(id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Counts list entries, so an interceptor added twice is counted twice.
     */
    public static int getInterceptorCount() {
        return interceptors.size();
    }

}
