package oracle.cloud.mobile.cec.sdk.management;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationBasicAuth;

/**
 * Throw-away HTTP server on localhost for the SDK tests: answers "METHOD /path" with queued
 * replies (the last one repeats) and records every request.
 */
final class LocalManagementServer implements AutoCloseable {
    static final String M = "/content/management/api/v1.1/";

    static final class Reply {
        final int status;
        final String body;
        final String location;

        Reply(int status, String body, String location) {
            this.status = status;
            this.body = body;
            this.location = location;
        }
    }

    static final class Recorded {
        final String method;
        final String path;
        final String query;
        final String body;
        final Map<String, String> headers = new HashMap<>();

        Recorded(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getQuery();
            this.body = body;
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    private final HttpServer server;
    private final Map<String, Deque<Reply>> replies = new HashMap<>();
    final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());

    LocalManagementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    ContentManagementClient client() {
        return ContentManagementClient.createManagementClient(url(), new AuthenticationBasicAuth("jdoe", "secret"));
    }

    LocalManagementServer on(String methodAndPath, int status, String body) {
        return on(methodAndPath, new Reply(status, body, null));
    }

    synchronized LocalManagementServer on(String methodAndPath, Reply reply) {
        replies.computeIfAbsent(methodAndPath, k -> new ArrayDeque<>()).add(reply);
        return this;
    }

    synchronized Reply next(String key) {
        Deque<Reply> queue = replies.get(key);
        if (queue == null) {
            return new Reply(404, "{\"title\":\"Not Found\",\"detail\":\"no route " + key + "\"}", null);
        }
        return queue.size() > 1 ? queue.poll() : queue.peek();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Recorded recorded = new Recorded(exchange, body);
        requests.add(recorded);
        Reply reply = next(recorded.method + " " + recorded.path);
        if (reply.location != null) {
            exchange.getResponseHeaders().add("Location", url() + reply.location);
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    List<String> calls() {
        List<String> calls = new ArrayList<>();
        synchronized (requests) {
            for (Recorded recorded : requests) {
                calls.add(recorded.toString());
            }
        }
        return calls;
    }

    Recorded last(String methodAndPath) {
        Recorded found = null;
        synchronized (requests) {
            for (Recorded recorded : requests) {
                if (recorded.toString().equals(methodAndPath)) {
                    found = recorded;
                }
            }
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
