/*
 * Starts an HttpServer on a free loopback port when constructed; one handler on "/" takes every
 * request, records it as "METHOD URI body" and replies with the status and body set for that exact
 * path, or 404 with "{}" when none is set. Both collections are concurrent because the handler
 * runs on the server's threads while the test reads them.
 */
package com.rallevex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 that answers each path as set and keeps what it was sent. */
class LocalServer implements AutoCloseable {
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system choose a port; url() reads the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // An empty body leaves no trailing space, as in "GET /a".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            // Answers are keyed by path only, so a query string does not change which answer is
            // used.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, "{}"});
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    LocalServer answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
        return this;
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
