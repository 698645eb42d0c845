/*
 * Picks the asset whose smaller side is closest to the requested width and stops early on an exact
 * match. Ties keep the earlier asset, and an empty collection gives null.
 */
package com.dalviza.melribex.util;

import com.dalviza.melribex.model.cloud.Asset;

import java.util.Collection;

public class Assets {
    public static Asset findClosestAsset(Collection<Asset> assets, int width) {
        Asset bestFit = null;
        for (Asset asset : assets) {
            if (bestFit == null) {
                bestFit = asset;
                continue;
            }
            // otherwise keep the asset whose smaller side is closest to the requested size
            int seenAssetDiff = Math.abs(width - Math.min(bestFit.getWidth(), bestFit.getHeight()));
            int suggestedAssetSize = Math.min(asset.getWidth(), asset.getHeight());
            int challengerAssetDiff = Math.abs(width - suggestedAssetSize);
            // Example for width 300 with smaller sides 200, 320 and 300: 200 is taken first, 320
            // wins (20 < 100), then 300 matches exactly and ends the loop.
            if (suggestedAssetSize == width) {
                bestFit = asset;
                break;
            } else {
                bestFit = (challengerAssetDiff < seenAssetDiff) ? asset : bestFit;
            }
        }
        return bestFit;
    }
}
