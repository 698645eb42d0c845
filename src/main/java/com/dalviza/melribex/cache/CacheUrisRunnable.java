/*
 * Turns a batch of assets into their URLs and sends them to NetworkCacheService in a single
 * start-service intent, together with the priority flag given at construction. All the work
 * happens in run(), so an executor can run it off the main thread.
 */
package com.dalviza.melribex.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.melribex.Asset;

import java.util.List;

final class CacheUrisRunnable implements Runnable {

    private boolean priority;
    private Iterable assets;

    CacheUrisRunnable(Iterable assets, boolean priority) {
        this.assets = assets;
        this.priority = priority;
    }

    public void run() {
        // Each element must be an Asset, or the cast throws ClassCastException. An empty iterable
        // yields an empty array, so the service queues nothing.
        Uri[] uris = (Uri[]) ((List) Stream.of(this.assets)
                .map(o -> ((Asset) o).getUrl())
                .collect(Collectors.toList()))
                .toArray(new Uri[] {});
        Context context = MelribexApplication.getContext();
        context.startService(new Intent(context, NetworkCacheService.class)
                .setAction(NetworkCacheService.cacheUrisAction)
                .putExtra(NetworkCacheService.urisExtra, uris)
                .putExtra(NetworkCacheService.priorityExtra, this.priority)
                );
    }

}
