/*
 * Reacts to a start intent with the clear-notification action by logging a push_clear event. The
 * event carries the rule id read from the notification's JSON content, and the service then stops
 * itself; binding returns null.
 */
package com.ss.android.ugc.push.messagehandle;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.ugc.core.event.EventTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageClearService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleClearAction(intent);
        // Stops right after the synchronous handling, so each start sends at most one report and
        // the service does not linger.
        stopSelf();
        // The system will not restart the service after it is killed.
        return START_NOT_STICKY;
    }

    private void handleClearAction(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && TextUtils.equals(intent.getAction(), "com.ss.android.ugc.push.ACTION_CLEAR_NOTIFICATION")) {
            reportClearEvent(intent.getStringExtra("notification_content"));
        }
    }

    private void reportClearEvent(String notificationContent) {
        if (!TextUtils.isEmpty(notificationContent)) {
            Map<String, String> params = new HashMap<>();
            try {
                // optLong gives 0 when the JSON has no numeric id; if the content is not valid
                // JSON the map stays empty and the event is still sent.
                params.put("rule_id", String.valueOf(new JSONObject(notificationContent).optLong("id")));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            EventTracker.onEventV3("push_clear", params);
        }
    }
}
