/*
 * Holds one lazily built Jackson ObjectMapper that every helper here goes through. It ignores
 * unknown properties, reads and writes dates with a UTC millisecond pattern, and turns Rect, RectF
 * and Uri into JSON through the nested serializer and deserializer pairs. The helpers parse
 * strings or streams into objects or trees, convert loosely typed values into typed collections,
 * write objects back to JSON and read values by dotted path from a tree. Checked Jackson
 * exceptions come out unchecked: as JsonException from most helpers, and as plain RuntimeException
 * from the readUnchecked pair used by parseFunc.
 */
package com.dalviza.melribex.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import rx.functions.Func1;

/**
 * Helper Jackson config and set of helper methods mostly for use with RxJava
 *
 */

public class Json {

    /**
     * Pattern with milliseconds used for every Date the mapper reads or writes; getMapper sets its
     * zone to UTC.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Stays null until the first getMapper call, then holds the mapper reused by every later call.
     */
    private static ObjectMapper mapper = null;

    /**
     * synchronized so that concurrent first calls build and publish a single mapper; later calls
     * only return the field.
     */
    public static synchronized ObjectMapper getMapper() {
        if (null == mapper) {
            ObjectMapper m = new ObjectMapper();
            // Properties in the JSON that the target class lacks are skipped instead of failing,
            // so documents with extra fields still bind.
            m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            m.registerModule(new SimpleModule("Melribex")
                            .addDeserializer(Rect.class, new RectDeserializer())
                            .addSerializer(Rect.class, new RectSerializer())
                            .addDeserializer(RectF.class, new RectFDeserializer())
                            .addSerializer(RectF.class, new RectFSerializer())
                            .addDeserializer(Uri.class, new UriDeserializer())
                            .addSerializer(Uri.class, new UriSerializer())
            );
            m.setDateFormat(dateFormat);
            m.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The shared format object gets UTC as well, so the pattern above is read and written
            // in UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            mapper = m;
        }
        return mapper;
    }

    public static ObjectNode newObjectNode() {
        return getMapper().createObjectNode();
    }

    /**
     * Returns a function for RxJava map steps that parses each incoming string as asClass; a parse
     * error is thrown from call as a RuntimeException wrapping the IOException.
     */
    public static <T> Func1<String, T> parseFunc(final Class<T> asClass) {
        return new Func1<String, T>() {
            @Override
            public T call(String in) {
                return (T) readUnchecked(asClass, in);
            }
        };
    }

    /*package*/ static Object readUnchecked(Class asClass, String in) {
        // Wraps the checked IOException so that this can be called from Func1.call, which declares
        // no checked exceptions.
        try {
            return getMapper().readValue(in, asClass);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*package*/ static Object readUncheckedCopy(Class asClass, String in) {
        // Same parse and the same wrapping as readUnchecked.
        try {
            return getMapper().readValue(in, asClass);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> List<T> convertList(Class<T> eleClass, Object value) {
        return (List<T>) convertCollection(List.class, eleClass, value);
    }

    /**
     * Rebinds an already decoded value, such as a List of Maps taken from a loose tree, into a
     * collection of eleClass by building a CollectionType and letting convertValue map each
     * element; a list holding the map {"x":1} becomes a list of eleClass objects with x set to 1.
     */
    public static <T, C extends Collection<T>> C convertCollection(
            Class<C> collectionClass, Class<T> eleClass, Object value) {
        CollectionType collType = getMapper().getTypeFactory().constructCollectionType(collectionClass, eleClass);
        return getMapper().convertValue(value, collType);
    }

    /**
     * Parses a whole JSON string into documentClass; any IOException, including malformed JSON,
     * becomes JsonException.
     */
    public static <T> T parse(Class<T> documentClass, String input) {
        try {
            return getMapper().readValue(input, documentClass);
        } catch (IOException e) {
            throw new JsonException(e);
        }
    }

    public static <T> T fromNode(Class<T> documentClass, JsonNode node) {
        try {
            return getMapper().treeToValue(node, documentClass);
        } catch (JsonProcessingException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Reads a tree and casts it unchecked to whatever node type the caller assigns it to, so
     * asking for ObjectNode when the root is an array fails with ClassCastException at the caller.
     */
    public static <T extends JsonNode> T parseTree(InputStream input) {
        try {
            return (T) getMapper().readTree(input);
        } catch (IOException e) {
            throw new JsonException(e);
        }
    }

    public static <T extends JsonNode> T parseTree(String input) {
        try {
            return (T) getMapper().readTree(input);
        } catch (IOException e) {
            throw new JsonException(e);
        }
    }

    public static String toJson(Object out) {
        try {
            return getMapper().writeValueAsString(out);
        } catch (JsonProcessingException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Walks a dotted path one key per segment, returning null as soon as a node is null or lacks
     * the key, so keys containing a dot can't be reached; "user.name" on {"user":{"name":"A"}}
     * yields the text node A, and "user.age" yields null.
     */
    private static JsonNode lookupPath(JsonNode node, String path) {
        for (String p : path.split("\\.")) {
            if (node == null || !node.has(p)) {
                return null;
            }
            node = node.get(p);
        }
        return node;
    }

    /**
     * Null for a missing path, a JSON null or empty text; otherwise the node's asText, so the
     * number 42 comes back as "42".
     */
    public static String getString(JsonNode node, String path) {
        JsonNode n = lookupPath(node, path);
        return n != null && !n.isNull() && !Strings.isEmpty(n.asText()) ? n.asText() : null;
    }
    public static String getText(JsonNode node, String path) {
        return getString(node, path);
    }

    /**
     * Returns defaultValue in the same missing, null or empty cases as getString; otherwise
     * Jackson's asBoolean decides, so a true boolean or the text "true" gives true and any other
     * text gives false rather than the default.
     */
    public static Boolean getBoolean(JsonNode node, String path, Boolean defaultValue) {
        JsonNode n = lookupPath(node, path);
        return n != null && !n.isNull() && !Strings.isEmpty(n.asText()) ? n.asBoolean() : defaultValue;
    }

    /**
     * Unchecked wrapper for the Jackson exceptions thrown inside parse, fromNode, parseTree and
     * toJson.
     */
    public static class JsonException extends RuntimeException {
        public JsonException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class UriDeserializer extends StdDeserializer<Uri> {
        public UriDeserializer() { super(Uri.class); }

        @Override
        public Uri deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Passes the current token's text to Uri.parse; pairs with UriSerializer, which writes
            // the Uri's toString.
            return Uri.parse(jp.getValueAsString());
        }
    }

    public static class UriSerializer extends StdSerializer<Uri> {
        public UriSerializer() { super(Uri.class); }

        @Override
        public void serialize(Uri value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeString(value.toString());
        }
    }

    public static class RectDeserializer extends StdDeserializer<Rect> {
        public RectDeserializer() { super(Rect.class); }

        @Override
        public Rect deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Reads the whole object as a tree and takes the four edges by name, so the object
            // must hold left, top, right and bottom as RectSerializer writes them, as in
            // {"left":1,"top":2,"right":3,"bottom":4}.
            JsonNode node = jp.getCodec().readTree(jp);
            return new Rect(
                    node.get("left").intValue(),
                    node.get("top").intValue(),
                    node.get("right").intValue(),
                    node.get("bottom").intValue()
            );
        }
    }

    public static class RectSerializer extends StdSerializer<Rect> {
        public RectSerializer() { super(Rect.class); }

        @Override
        public void serialize(Rect value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // Writes the edges as one JSON object with the same four keys the deserializer reads
            // back.
            gen.writeStartObject();
            gen.writeObjectField("left", value.left);
            gen.writeObjectField("top", value.top);
            gen.writeObjectField("right", value.right);
            gen.writeObjectField("bottom", value.bottom);
            gen.writeEndObject();
        }
    }

    public static class RectFDeserializer extends StdDeserializer<RectF> {
        public RectFDeserializer() { super(RectF.class); }

        @Override
        public RectF deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Same shape as for Rect, read as floats so fractional edges are kept.
            JsonNode node = jp.getCodec().readTree(jp);
            return new RectF(
                    node.get("left").floatValue(),
                    node.get("top").floatValue(),
                    node.get("right").floatValue(),
                    node.get("bottom").floatValue()
            );
        }
    }

    public static class RectFSerializer extends StdSerializer<RectF> {
        public RectFSerializer() { super(RectF.class); }

        @Override
        public void serialize(RectF value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeStartObject();
            gen.writeObjectField("left", value.left);
            gen.writeObjectField("top", value.top);
            gen.writeObjectField("right", value.right);
            gen.writeObjectField("bottom", value.bottom);
            gen.writeEndObject();
        }
    }
}
