/*
 * Part of the stand-in for the app's own server (see MelribexServer): an answer, and the
 * platform's envelope {success, error{code, message}, data} around JSON answers.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reply {
    static final ObjectMapper MAPPER = new ObjectMapper();

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, List<String>> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** An error answer that a handler throws, from wherever it finds the fault. */
    static final class Failure extends RuntimeException {
        final Reply reply;

        Failure(Reply reply) {
            super(new String(reply.body, StandardCharsets.UTF_8), null, false, false);
            this.reply = reply;
        }
    }

    static ObjectNode object() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode array() {
        return MAPPER.createArrayNode();
    }

    /** 200 with {success: true, data: {}}. */
    static Reply ok() {
        return ok(object());
    }

    /** 200 with {success: true, data}. */
    static Reply ok(JsonNode data) {
        ObjectNode envelope = object();
        envelope.put("success", true);
        envelope.set("data", data);
        return json(200, envelope);
    }

    /** 200 with {success: true, data: {key: value}}. */
    static Reply ok(String key, JsonNode value) {
        ObjectNode data = object();
        data.set(key, value);
        return ok(data);
    }

    /** The failure envelope {success: false, error: {code, message}, data: {}} with this status. */
    static Reply error(int status, String code, String message) {
        return error(status, code, message, object());
    }

    /** The failure envelope with data, for the answers whose data carries field errors. */
    static Reply error(int status, String code, String message, ObjectNode data) {
        ObjectNode envelope = object();
        envelope.put("success", false);
        ObjectNode error = envelope.putObject("error");
        error.put("code", code);
        error.put("message", message);
        envelope.set("data", data);
        return json(status, envelope);
    }

    /** A Failure to throw: the failure envelope with this status, code and message. */
    static Failure fail(int status, String code, String message) {
        return new Failure(error(status, code, message));
    }

    /** A body that is not JSON, such as a stored media object. */
    static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    Reply header(String name, String value) {
        headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        return this;
    }

    private static Reply json(int status, JsonNode body) {
        try {
            return new Reply(status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
