/*
 * Holds an index–value pair for analytics custom dimensions, plus a Builder that collects pairs in
 * a HashMap keyed by index and turns them into an array with build(). A later put for the same
 * index replaces the earlier value, so each index appears at most once in the result. The array
 * follows HashMap iteration order, not the order of the puts.
 */
package com.dalviza.melribex.tracking;

import java.util.HashMap;
import java.util.Map;

public class CustomDimension {

    @Override
    public String toString() {
        return "CustomDimension{" +
                "index=" + index +
                ", dimension='" + value + '\'' +
                '}';
    }

    public int index;
    public String value;

    /**
     * A zero-length array that can be passed where no dimensions apply.
     */
    public static final CustomDimension[] EMPTY = new CustomDimension[0];

    public static CustomDimension create(int index, String value) {
        return new CustomDimension(index, value);
    }

    private CustomDimension(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Map<Integer, String> entries = new HashMap<>();

        public final Builder put(Integer index, String value) {
            entries.put(index, value);
            return this;
        }

        /**
         * Puts the value only when the condition holds.
         */
        public final Builder add(boolean condition, Integer index, String value) {
            if (condition) {
                entries.put(index, value);
            }
            return this;
        }

        public final CustomDimension[] build() {
            // Sized from the map, so e.g. puts at 5, 6 and 5 again give an array of two.
            CustomDimension[] customDimensions = new CustomDimension[entries.size()];
            int i = 0;
            for (Map.Entry<Integer, String> entry : entries.entrySet()) {
                customDimensions[i] = CustomDimension.create(entry.getKey(), entry.getValue());
                i++;
            }
            return customDimensions;
        }

        public interface ValueProducer {
            ValueProducer instance = new ValueProducer() {};
        }
    }

}
