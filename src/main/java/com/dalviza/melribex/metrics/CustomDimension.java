/*
 * Holds an index with a dimension string that toString prints. The nested Builder keeps an
 * integer-keyed string map, and ValueProducer offers one shared empty INSTANCE.
 */
package com.dalviza.melribex.metrics;

import java.util.HashMap;
import java.util.Map;

public class CustomDimension {
    public int index;
    public String dimension;

    @Override
    public String toString() {
        return "CustomDimension{" +
                "index=" + index +
                ", dimension='" + dimension + '\'' +
                '}';
    }

    public static class Builder {
        private Map<Integer, String> values = new HashMap<>();

        public interface ValueProducer {
            ValueProducer INSTANCE = new ValueProducer() { };
        }
    }
}
