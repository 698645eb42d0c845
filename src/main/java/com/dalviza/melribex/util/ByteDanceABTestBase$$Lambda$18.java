/*
 * Returns the child of the given JSON node whose field name is key, or null if there is none.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Function;
import com.fasterxml.jackson.databind.JsonNode;


final class ByteDanceABTestBase$$Lambda$18 implements Function {
    private String key;

    @Override
    public final Object apply(Object node) {
        return ((JsonNode) node).get(this.key);
    }
}
