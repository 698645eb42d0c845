package com.dalviza.melribex.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.dalviza.melribex.Screens;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.util.Json;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does around the app's notifications: deliver a push, fire the alarms the app set,
 * show what it posted and follow a tap on it.
 */
final class Device {
    static final String USER = "{\"id\":\"301\",\"username\":\"dee\",\"name\":\"Dee Pusher\"}";

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void logIn() throws IOException {
        AuthApi.logoutWithServer(false, () -> { });
        User user = Json.getMapper().readValue(USER, User.class);
        AuthApi.logIn(MelribexApplication.getAppContext(), user, "token-3", false);
    }

    static void logOut() {
        AuthApi.logoutWithServer(false, () -> { });
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The alarms that are due by the given time go off, as the system would fire them. */
    static void fireAlarmsDueBy(long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= time) {
                deliver(alarm.operation);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sends a pending intent the way the system does: a broadcast, a service start or a screen. */
    static List<Intent> deliver(PendingIntent pendingIntent) {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        if (shadowOf(pendingIntent).isBroadcast()) {
            app().sendBroadcast(intent);
            ShadowLooper.idleMainLooper();
            return new ArrayList<>();
        }
        if (shadowOf(pendingIntent).isService()) {
            runService(intent);
            return Screens.startedScreens();
        }
        ResolveInfo screen = app().getPackageManager().resolveActivity(intent, 0);
        Intent explicit = new Intent(intent).setClassName(app(), screen.activityInfo.name);
        Screens.startedScreens();
        Robolectric.buildActivity(activityClass(screen.activityInfo.name), explicit).setup();
        return Screens.startedScreens();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the service the intent names as the system runs a started service. */
    @SuppressWarnings("unchecked")
    static void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                // What the service's worker thread does with a start, done here on the test's thread.
                Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A push message as Firebase hands it to the app's messaging service: the service found by the
     * messaging action, the message delivered on Firebase's worker thread.
     */
    static void push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        ResolveInfo found = app().getPackageManager().resolveService(intent, 0);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends FirebaseMessagingService> type =
                    (Class<? extends FirebaseMessagingService>) Class.forName(found.serviceInfo.name);
            FirebaseMessagingService service = Robolectric.buildService(type, intent).create().get();
            Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)), "Firebase-Messaging");
            worker.start();
            while (worker.isAlive()) {
                // Glide's blocking loads finish on the main looper, which only runs when idled here.
                ShadowLooper.idleMainLooper();
                worker.join(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
