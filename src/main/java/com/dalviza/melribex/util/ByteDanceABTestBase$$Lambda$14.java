/*
 * Reads a JSON node as a boolean through Jackson's asBoolean and returns it boxed; a node that
 * cannot be read as a boolean gives false.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Function;
import com.fasterxml.jackson.databind.JsonNode;


final class ByteDanceABTestBase$$Lambda$14 implements Function {
    /**
     * Stateless, so a single shared instance serves all callers.
     */
    private static final ByteDanceABTestBase$$Lambda$14 instance = new ByteDanceABTestBase$$Lambda$14();

    private ByteDanceABTestBase$$Lambda$14() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public final Object apply(Object node) {
        return ((JsonNode) node).asBoolean();
    }
}
