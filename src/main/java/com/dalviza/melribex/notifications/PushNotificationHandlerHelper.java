/*
 * Two static push helpers. showPushNotification either shows a deep-link notification straight
 * away or first fetches the linked melribex so the notification intent carries it. isRateLimited
 * keeps a last-show time for each tag in the "PushPrefs" store, capped at 100 entries, and tells
 * callers whether that tag was shown within a given window.
 */
package com.dalviza.melribex.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.navigation.AbstractDetailLinkHandler;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.util.ByteDanceABTest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class PushNotificationHandlerHelper {

    public static void showPushNotification(final NotificationsHelper helper, final int id, final Uri uri) {
        boolean optimize = ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.USE_PUSH_OPTIMIZE);
        // ZTE devices always take the plain path, even when the experiment is on.
        if (optimize && "ZTE".equalsIgnoreCase(Build.BRAND)) {
            optimize = false;
        }
        if (!optimize) {
            helper.showNotification(id, uri, null);
            return;
        }

        // Looks up the melribex behind the deep link and shows on the main thread. Any error
        // falls back to showing without a melribex.
        Observable.just(uri)
                .map(DeepLinkManager.getInstance()::findHandler)
                .map(AbstractDetailLinkHandler.class::cast)
                .map(h -> h.extractMelribexId(uri))
                .flatMap(melribexId -> new MelribexApi(MelribexApplication.getAppContext()).getMelribexById(melribexId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fg -> {
                    helper.showNotification(id, uri, fg);
                }, ex -> {
                    helper.showNotification(id, uri, null);
                });
    }

    /**
     * Synchronized so that concurrent callers cannot both pass the check for the same tag. The
     * eviction sort needs every value in PushPrefs to be a Long. Example with seconds 60: a tag
     * stored 30 s ago returns true and keeps its old time, and one stored 90 s ago returns false
     * and is restamped with the current time. A gap of exactly 60 s still counts as limited.
     */
    public static synchronized boolean isRateLimited(final String tag, final long seconds) throws Exception {
        final SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("PushPrefs", Context.MODE_PRIVATE);
        String tagToRemove = null;

        // Check whether we've already shown
        long tagTime = prefs.getLong(tag,-1);

        if (tagTime == -1) {
            //need to check for and evict LRU
            Map<String, ?> map = prefs.getAll();
            // A new tag arriving when 100 or more entries are stored evicts the entry with the
            // oldest time, so the store stays at 100.
            if (map.size() >= 100) {
                List<Map.Entry<String, ?>> list = new LinkedList<Map.Entry<String, ?>>(map.entrySet());
                Collections.sort(list, (o1, o2) -> {
                    return ((Long)((Map.Entry) o1).getValue()).compareTo(((Long)((Map.Entry) o2).getValue()));
                });
                tagToRemove = list.get(0).getKey();
            }
        } else if (System.currentTimeMillis() - tagTime <= TimeUnit.SECONDS.toMillis(seconds)) {
            return true;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(tag, System.currentTimeMillis());
        if (tagToRemove != null) {
            editor.remove(tagToRemove);
        }
        editor.apply();
        return false;
    }

}
