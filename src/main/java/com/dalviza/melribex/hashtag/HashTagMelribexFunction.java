package com.dalviza.melribex.hashtag;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.HashTag;

/**
 * Stateless singleton that maps a hashtag to its own melribex.
 */
final class HashTagMelribexFunction implements Function<HashTag, Melribex> {
    private static final HashTagMelribexFunction INSTANCE = new HashTagMelribexFunction();
    private HashTagMelribexFunction() {
    }
    public static Function<HashTag, Melribex> getInstance() {
        return INSTANCE;
    }
    @Override
    public Melribex apply(HashTag value) {
        // The value must not be null; the result is null when the hashtag has no melribex.
        return value.getMelribex();
    }
}
