/*
 * Stands in for the app's own server (the platform API at the platform base URL), which can't be
 * had here. It listens on this machine's loopback at a port it picks, answers each endpoint that
 * the built app calls, and keeps its data in memory only while it runs: every answer is computed
 * from what was sent before it. It also stores the media objects that the app uploads
 * (PUT /s3/{bucket}/{key}) and serves them back.
 */
package com.dalviza.melribex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class MelribexServer {
    /** A network's round trip: no answer is sent sooner after its request came, as on a device. */
    private static final long ROUND_TRIP_MS = 150;
    private final HttpServer http;
    private final Store store;
    private final Router router = new Router();

    private MelribexServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        new Accounts(store).routes(router);
        new Posts(store).routes(router);
        new People(store).routes(router);
        new Activity(store).routes(router);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on a free loopback port. */
    public static MelribexServer start() throws IOException {
        MelribexServer server = new MelribexServer();
        server.http.start();
        return server;
    }

    /** The platform base URL of this server: host root, no trailing slash. */
    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        store.close();
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        long came = System.currentTimeMillis();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Reply reply;
        try {
            Call call = new Call(store, exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders(), body);
            synchronized (store) {
                reply = router.dispatch(call);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().put(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        try {
            Thread.sleep(Math.max(0, came + ROUND_TRIP_MS - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }
}
