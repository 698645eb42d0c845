/*
 * Looks up the child field named by key in a JSON node. The key is captured by create, and apply
 * returns Jackson's get result, which is null when the field is absent.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Function;
import com.fasterxml.jackson.databind.JsonNode;


final class ByteDanceABTestBase$$Lambda$15 implements Function {
    private final String key;

    private ByteDanceABTestBase$$Lambda$15(String str) {
        this.key = str;
    }

    public static Function create(String str) {
        return new ByteDanceABTestBase$$Lambda$15(str);
    }

    @Override
    public final Object apply(Object node) {
        return ((JsonNode) node).get(this.key);
    }
}
