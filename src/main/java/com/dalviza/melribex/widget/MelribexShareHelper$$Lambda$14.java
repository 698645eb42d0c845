/*
 * Orders ShareDestination pairs for a sort. compare casts both arguments and delegates to the
 * static MelribexShareHelper.compareShareDestinations with the captured helper, map and package
 * manager, so every comparison in one sort sees the same three objects.
 */
package com.dalviza.melribex.widget;

import android.content.pm.PackageManager;

import java.util.Comparator;
import java.util.Map;

final class MelribexShareHelper$$Lambda$14 implements Comparator {
    private final MelribexShareHelper helper;
    private final Map map;
    private final PackageManager packageManager;

    private MelribexShareHelper$$Lambda$14(MelribexShareHelper melribexShareHelper, Map map, PackageManager packageManager) {
        this.helper = melribexShareHelper;
        this.map = map;
        this.packageManager = packageManager;
    }

    public static Comparator create(MelribexShareHelper melribexShareHelper, Map map, PackageManager packageManager) {
        return new MelribexShareHelper$$Lambda$14(melribexShareHelper, map, packageManager);
    }

    @Override
    public int compare(Object obj, Object obj2) {
        // The arguments keep their order, obj then obj2, so the sign of the result follows that
        // method's convention directly.
        return MelribexShareHelper.compareShareDestinations(this.helper, this.map, this.packageManager, (MelribexShareHelper.ShareDestination) obj, (MelribexShareHelper.ShareDestination) obj2);
    }
}
