/*
 * Static helpers that classify media assets as portrait, landscape or square by their
 * width-to-height ratio, and that pick one asset from a collection by size. The int-pair ratio
 * tests are the base that the Asset overloads, isSquare and orientationOf all call, so changing
 * the 0.9 or 1.1 thresholds moves every classification together. pickBySize also reads the
 * video-playback preference, so its answer depends on app state as well as on the assets.
 */
package com.dalviza.melribex.api.melribex;

import android.view.View;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.util.Prefs;

import java.util.Collection;

public class Assets {

    public static boolean isLandscape(final int width, final int height) {
        return ((float) width / (float) height) > 1.1f;
    }

    public static boolean isPortrait(final int width, final int height) {
        return ((float) width / (float) height) < 0.9f;
    }

    public static boolean isLandscape(final Asset a) {
        return isLandscape(a.getWidth(), a.getHeight());
    }

    public static boolean isPortrait(final Asset a) {
        return isPortrait(a.getWidth(), a.getHeight());
    }

    public static boolean isSquare(final Asset a) {
        final int width = a.getWidth();
        final int height = a.getHeight();
        // Square means neither test passes, so a ratio between 0.9 and 1.1 counts as square; for
        // example, 1000x1000 gives 1.0.
        return !(isLandscape(width, height) || isPortrait(width, height));
    }

    public static boolean isNarrowerThanView(final View view, final Asset asset) {
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();

        final float viewWidthHeightRatio;
        // A view that is not yet laid out reports a zero size, so 0.7 is used as its ratio instead
        // of a zero or infinite one.
        if (viewWidth > 0 && viewHeight > 0) {
            viewWidthHeightRatio = ((float) viewWidth) / viewHeight;
        } else {
            viewWidthHeightRatio = 0.7f;
        }

        final float assetWidthHeightRatio = ((float) asset.getWidth()) / asset.getHeight();
        final float BULLSHIT_FACTOR = 1.1f;
        // The asset passes when its ratio is under 1.1 times the view's. A 1080x1920 view gives
        // 0.5625, a limit of about 0.62, so a 720x1280 asset (0.5625) is narrower and a 1080x1080
        // asset (1.0) is not.
        return assetWidthHeightRatio < viewWidthHeightRatio * BULLSHIT_FACTOR;
    }

    public static Asset pickBySize(Collection<Asset> assets) {
        Optional<Asset> r;
        // With video playback on, the sort key shrinks as size grows, so among assets that have a
        // size the largest comes first. Otherwise the smallest comes first and assets without a
        // size sort last. An empty collection yields null.
        if (Prefs.shouldPlayVideo()) {
            r = Stream.of(assets).sortBy(a -> (a.getSize()!=null?Integer.MAX_VALUE-a.getSize():0L)).findFirst();
        } else {
             r = Stream.of(assets).sortBy(a -> a.getSize()!=null?a.getSize():Integer.MAX_VALUE).findFirst();
        }
        return r.orElseGet(() -> Stream.of(assets).findFirst().orElse(null));
    }

    public static Asset findClosestSize(Collection<Asset> assets, int size){
        Asset result = null;
        for (Asset asset : assets) {
            // The first asset is the starting pick, and a later asset replaces it only when its
            // shorter side is strictly closer to size, so ties keep the earlier asset. An exact
            // match ends the loop. For example, size 480 with shorter sides 360, 720 and 500 picks
            // the 500 one. Empty input returns null.
            if(result == null)
                result = asset;
            else {
                int previousDistance = Math.abs(size-Math.min(result.getWidth(), result.getHeight()));
                int distance = Math.min(asset.getWidth(), asset.getHeight());
                int thisDistance = Math.abs(size-distance);
                if(distance == size){
                    result = asset;
                    break;
                }
                result = thisDistance < previousDistance ? asset : result;
            }
        }
        return result;
    }

    /**
     * True when at least one of the assets has a URL to load.
     */
    public static boolean hasContent(Collection<Asset> assets) {
        if (assets == null) return false;
        for (Asset asset : assets) {
            if (asset != null && asset.getUrl() != null) return true;
        }
        return false;
    }

    public static Dimension orientationOf(final Asset a, Dimension oldDimension) {
        if (isPortrait(a)) {
            return Dimension.PORTRAIT;
        } else if (isLandscape(a)) {
            return Dimension.LANDSCAPE;
        } else if (isSquare(a)) {
            return Dimension.SQUARE;
        } else {
            return oldDimension;
        }
    }
}
