/*
 * Part of the stand-in for the app's own server (see MelribexServer): the route table. A route is
 * a method and a path pattern such as "/v2/users/{userId}/report"; where several patterns match,
 * the one with the most literal segments wins ("/v2/users/self" before "/v2/users/{userId}").
 */
package com.dalviza.melribex.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router {

    /** Answers one call; may throw Reply.Failure for an error answer. */
    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int literals;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
            int count = 0;
            for (String segment : segments) {
                if (!segment.startsWith("{")) {
                    count++;
                }
            }
            this.literals = count;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Adds a route; the pattern starts at the host root, e.g. "/v2/users/{userId}". */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    Reply dispatch(Call call) {
        String[] path = split(call.path);
        Route best = null;
        Map<String, String> bestVars = null;
        for (Route route : routes) {
            if (!route.method.equals(call.method) || route.segments.length != path.length
                    || (best != null && route.literals <= best.literals)) {
                continue;
            }
            Map<String, String> vars = match(route, path);
            if (vars != null) {
                best = route;
                bestVars = vars;
            }
        }
        if (best == null) {
            return Reply.error(404, "NOT_FOUND", call.method + " " + call.path);
        }
        call.vars.putAll(bestVars);
        try {
            return best.handler.handle(call);
        } catch (Reply.Failure failure) {
            return failure.reply;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> match(Route route, String[] path) {
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < path.length; i++) {
            String segment = route.segments[i];
            if (segment.startsWith("{")) {
                vars.put(segment.substring(1, segment.length() - 1), path[i]);
            } else if (!segment.equals(path[i])) {
                return null;
            }
        }
        return vars;
    }

    /** The path's segments; empty segments (a doubled or trailing slash) are dropped. */
    private static String[] split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }
}
