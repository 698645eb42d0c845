/*
 * Reads a JSON node as an int through Jackson's asInt and returns it boxed, so the text "42" gives
 * 42.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Function;
import com.fasterxml.jackson.databind.JsonNode;


final class ByteDanceABTestBase$$Lambda$17 implements Function {
    /**
     * A node that cannot be converted gives 0; one shared instance serves all callers.
     */
    private static final ByteDanceABTestBase$$Lambda$17 instance = new ByteDanceABTestBase$$Lambda$17();

    private ByteDanceABTestBase$$Lambda$17() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object node) {
        return ((JsonNode) node).asInt();
    }
}
