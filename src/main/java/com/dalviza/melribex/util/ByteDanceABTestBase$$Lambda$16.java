/*
 * Tests a JSON node by passing it, cast to JsonNode, to Lambdas.isNotNull and returning that
 * answer.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.rx.Lambdas;
import com.fasterxml.jackson.databind.JsonNode;


final class ByteDanceABTestBase$$Lambda$16 implements Predicate {
    /**
     * Holds no state, so one instance, built when the class loads, is shared by every getInstance
     * call.
     */
    private static final ByteDanceABTestBase$$Lambda$16 instance = new ByteDanceABTestBase$$Lambda$16();

    private ByteDanceABTestBase$$Lambda$16() {
    }

    public static Predicate getInstance() {
        return instance;
    }

    @Override
    public final boolean test(Object node) {
        return Lambdas.isNotNull((JsonNode) node);
    }
}
