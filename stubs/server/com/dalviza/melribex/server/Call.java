/*
 * Part of the stand-in for the app's own server (see MelribexServer): one request as the handlers
 * read it: path variables, query and form parameters, a JSON body, headers, and the session that
 * its X-Melribex-AccessToken names.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.Headers;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {
    final String method;
    final String path;
    final Map<String, String> vars = new HashMap<>();
    final byte[] body;
    private final Store store;
    private final Headers headers;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form;
    private JsonNode json;

    Call(Store store, String method, URI uri, Headers headers, byte[] body) {
        this.store = store;
        this.method = method;
        this.path = uri.getPath();
        this.headers = headers;
        this.body = body;
        this.query = parse(uri.getRawQuery());
        String type = headers.getFirst("Content-Type");
        this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(new String(body, StandardCharsets.UTF_8)) : Collections.emptyMap();
    }

    /** A path variable of the route, e.g. var("userId") for "/v2/users/{userId}". */
    String var(String name) {
        return vars.get(name);
    }

    /** The first value of a query parameter, or null. */
    String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The first value of a form parameter, or null. */
    String form(String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a repeated form parameter (userIds=1&userIds=2). */
    List<String> forms(String name) {
        List<String> values = form.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    /** A query parameter, else a form parameter of that name. */
    String param(String name) {
        String value = query(name);
        return value != null ? value : form(name);
    }

    /** A query parameter read as an int, or the default when absent. */
    int intParam(String name, int otherwise) {
        String value = param(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** The body as JSON (an empty object when there is none). */
    JsonNode json() {
        if (json == null) {
            try {
                json = body.length == 0 ? Reply.object() : Reply.MAPPER.readTree(body);
            } catch (IOException e) {
                throw Reply.fail(400, "INVALID_JSON", e.getMessage());
            }
        }
        return json;
    }

    /** A string field of the JSON body, or null when absent or null. */
    String jsonText(String field) {
        JsonNode value = json().get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** The access token the request carries, or null. */
    String token() {
        return header("X-Melribex-AccessToken");
    }

    /** The signed-in user of this request's session, or null for a device session or none. */
    Store.User viewer() {
        return store.userForToken(token());
    }

    /** The user the path's {userId} names; "self" is the signed-in user. */
    Store.User pathUser() {
        return "self".equals(var("userId")) ? user() : store.user(var("userId"));
    }

    /** The signed-in user; a device session or none is answered 403. */
    Store.User user() {
        Store.User user = viewer();
        if (user == null) {
            throw Reply.fail(403, "AUTHENTICATION_REQUIRED", "Log in first");
        }
        return user;
    }

    private static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
