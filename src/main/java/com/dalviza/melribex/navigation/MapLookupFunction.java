/*
 * Wraps a map as an untyped stream Function that looks up each input. The key is cast to Integer
 * first, so a non-Integer input throws ClassCastException.
 */
package com.dalviza.melribex.navigation;

import com.annimon.stream.function.Function;

import java.util.Map;

public final class MapLookupFunction implements Function {
    private final Map map;

    private MapLookupFunction(Map map) {
        this.map = map;
    }

    public static Function create(Map map) {
        return new MapLookupFunction(map);
    }

    @Override
    public final Object apply(Object key) {
        return this.map.get((Integer) key);
    }
}
