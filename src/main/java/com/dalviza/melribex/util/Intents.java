/*
 * Two intent checks: whether an intent carries a given extra, and whether any activity can handle
 * it.
 */
package com.dalviza.melribex.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalviza.melribex.MelribexApplication;

import java.util.List;

public class Intents {

    /**
     * Returns false for a null intent or one with no extras bundle.
     */
    public static boolean hasExtraKey(Intent intent, String key) {
        return intent != null
                && intent.getExtras() != null
                && intent.hasExtra(key);
    }

    /**
     * Returns true only when at least one activity matches under MATCH_DEFAULT_ONLY.
     */
    public static boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = MelribexApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.size() > 0;
    }

}
