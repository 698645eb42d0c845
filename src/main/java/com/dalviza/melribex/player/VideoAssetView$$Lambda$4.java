/*
 * Stateless singleton Predicate that accepts a Uri whose scheme, lowercased with Locale.US so the
 * device locale cannot change the letters, begins with "http", so both http and https match.
 */
package com.dalviza.melribex.player;

import android.net.Uri;

import com.annimon.stream.function.Predicate;

import java.util.Locale;

public final class VideoAssetView$$Lambda$4 implements Predicate {
    private static final VideoAssetView$$Lambda$4 instance = new VideoAssetView$$Lambda$4();

    private VideoAssetView$$Lambda$4() {
    }

    public static Predicate get$Lambda() {
        return instance;
    }

    @Override
    public final boolean test(Object uri) {
        return ((Uri) uri).getScheme().toLowerCase(Locale.US).startsWith("http");
    }
}
