/*
 * Turns a JSON node into an object of the class held in type by passing both to Json.fromNode.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Function;
import com.fasterxml.jackson.databind.JsonNode;


final class ByteDanceABTestBase$$Lambda$20 implements Function {
    private Class type;

    @Override
    public final Object apply(Object node) {
        return Json.fromNode(this.type, (JsonNode) node);
    }
}
