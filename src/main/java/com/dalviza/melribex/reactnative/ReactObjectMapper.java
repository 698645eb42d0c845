/*
 * Converts between Java values and React Native bridge types in both directions. toWritableMap
 * turns alternating key/value arguments into a WritableNativeMap, choosing the React type from
 * each value's runtime class and recursing through Jackson for nested maps or beans. readList goes
 * the other way: it copies a ReadableArray into a Jackson tree through the mutually recursive
 * toArrayNode and toObjectNode, then converts the elements to the requested class.
 */
package com.dalviza.melribex.reactnative;

import com.annimon.stream.Stream;
import com.dalviza.melribex.util.Json;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ReactObjectMapper {

    public static WritableNativeMap toWritableMap(Object... args) {
        // Arguments must come in key/value pairs, so an odd count is rejected before any entry is
        // written.
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("args.length % 2 != 0");
        }
        final WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < args.length; i += 2) {
            // Keys may be any object; their toString value is used.
            final String key = args[i].toString();
            Object value = args[i + 1];
            // Branch order matters: the first matching check decides the React type.
            if (value == null) {
                map.putNull(key);
            } else if (String.class.isInstance(value)) {
                map.putString(key, (String) value);
            } else if (Number.class.isInstance(value) && !value.toString().contains(".")
                    && ((Number) value).longValue() == ((Number) value).intValue()) {
                map.putInt(key, ((Number) value).intValue());
            } else if (Number.class.isInstance(value)) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (Boolean.class.isInstance(value) || boolean.class.isInstance(value)) {
                map.putBoolean(key, (Boolean) value);
            } else if (Collection.class.isInstance(value)) {
                WritableNativeArray list = Arguments.fromJavaArgs(((Collection<?>) value).toArray(new Object[0]));
                map.putArray(key, list);
            } else if (value.getClass().isArray()) {
                WritableNativeArray list = Arguments.fromJavaArgs((Object[]) value);
                map.putArray(key, list);
            } else {
                // A nested map or bean becomes a React map of its own keys and values.
                final Map<?, ?> nested = Json.getMapper().convertValue(value, Map.class);
                map.putMap(key, toWritableMap(Stream.of(nested).flatMap(entry -> Stream.of(entry.getKey(), entry.getValue())).toArray()));
            }
        }
        return map;
    }

    /**
     * Coerces a React Array into a Java List of the supplied Class.
     * @param objectClass the Java class to use for each List element
     * @param readableArray the React array to coerce
     * @param <T> the class param for the returned List<T>
     * @return a List of type T
     */
    public static <T> List<T> readList(Class<T> objectClass, ReadableArray readableArray) {
        // The React array is first copied into a Jackson tree, then Json.convertList turns each element
        // into a T.
        return Json.convertList(objectClass, (Object) toArrayNode(readableArray));
    }

    /**
     * Walks every key and copies its value into a Jackson object node according to its React type,
     * recursing into nested maps and arrays.
     */
    private static ObjectNode toObjectNode(ReadableMap input) {
        final ObjectNode output = Json.getMapper().createObjectNode();
        final ReadableMapKeySetIterator it = input.keySetIterator();
        while (it.hasNextKey()) {
            final String key = it.nextKey();
            final ReadableType type = input.getType(key);
            switch (type) {
                case Null:
                    output.putNull(key);
                    break;
                case Boolean:
                    output.put(key, input.getBoolean(key));
                    break;
                case Number:
                    // All React numbers are read as doubles, so an integer 3 is stored as 3.0 in
                    // the tree.
                    output.put(key, input.getDouble(key));
                    break;
                case String:
                    output.put(key, input.getString(key));
                    break;
                case Map:
                    output.set(key, toObjectNode(input.getMap(key)));
                    break;
                case Array:
                    output.set(key, toArrayNode(input.getArray(key)));
                    break;
                default:
                    // key is an unknown type?
                    throw new IllegalArgumentException("Unknown ReactNative type: " + type);
            }
        }
        return output;
    }

    /**
     * Uses the same mapping as toObjectNode, but walks by index so element order is kept; an empty
     * array gives an empty node.
     */
    private static ArrayNode toArrayNode(ReadableArray array) {
        final ArrayNode output = Json.getMapper().createArrayNode();
        for (int i = 0; i < array.size(); i++) {
            final ReadableType type = array.getType(i);
            switch (type) {
                case Null:
                    output.addNull();
                    break;
                case Boolean:
                    output.add(array.getBoolean(i));
                    break;
                case Number:
                    // Numbers again arrive as doubles.
                    output.add(array.getDouble(i));
                    break;
                case String:
                    output.add(array.getString(i));
                    break;
                case Map:
                    output.add(toObjectNode(array.getMap(i)));
                    break;
                case Array:
                    output.add(toArrayNode(array.getArray(i)));
                    break;
                default:
                    // key is an unknown type?
                    throw new IllegalArgumentException("Unknown ReactNative type: " + type);
            }
        }
        return output;
    }

}
