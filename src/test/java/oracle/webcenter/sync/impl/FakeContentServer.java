package oracle.webcenter.sync.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Throw-away content server for tests, speaking the wire format of stubs/README.md: it records
 * every request and answers each IdcService with the response registered for it (GET_SERVER_INFO
 * answers by default).
 */
final class FakeContentServer implements AutoCloseable {

    static final class Request {
        String method;
        String query;
        Headers headers;
        String body;
        final Map<String, String> params = new HashMap<>();
    }

    private static final class Answer {
        int status;
        String contentType;
        byte[] body;
        Map<String, String> headers = new HashMap<>();
    }

    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Answer> answers = new HashMap<>();
    private final HttpServer server;

    FakeContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/documents/mobile/android", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.query = exchange.getRequestURI().getRawQuery();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parseForm(request.query, request.params);
            String contentType = request.headers.getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(request.body, request.params);
            } else if (contentType != null && contentType.startsWith("multipart/")) {
                Matcher m = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\r\nContent-Type: [^\r]*\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(request.body);
                while (m.find()) {
                    request.params.put(m.group(1), m.group(2));
                }
            }
            requests.add(request);
            Answer answer = answers.get(request.params.get("IdcService"));
            if (answer == null) {
                answer = binder(200, request.params.get("IdcService"), "{}", "{}");
            }
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            for (Map.Entry<String, String> h : answer.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        });
        server.start();
        on("GET_SERVER_INFO", 200, "{\"dUser\":\"alice\",\"dUserFullName\":\"Alice A\",\"PreferredClientVersion\":\"3.8\"}", "{}");
    }

    URI uri() {
        return URI.create("http://localhost:" + server.getAddress().getPort() + "/documents/mobile/android");
    }

    /** Answers the service with a JSON binder; localData and resultSets are JSON object texts. */
    FakeContentServer on(String service, int status, String localData, String resultSets) {
        answers.put(service, binder(status, service, localData, resultSets));
        return this;
    }

    /** Answers the service with raw bytes and the given headers. */
    FakeContentServer onStream(String service, int status, String contentType, byte[] body, Map<String, String> headers) {
        Answer answer = new Answer();
        answer.status = status;
        answer.contentType = contentType;
        answer.body = body;
        answer.headers.putAll(headers);
        answers.put(service, answer);
        return this;
    }

    Request last(String service) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (service.equals(requests.get(i).params.get("IdcService"))) {
                return requests.get(i);
            }
        }
        throw new AssertionError("no request for " + service);
    }

    private static Answer binder(int status, String service, String localData, String resultSets) {
        String local = "{\"IdcService\":\"" + service + "\"" + (localData.trim().equals("{}") ? "}" : "," + localData.trim().substring(1));
        Answer answer = new Answer();
        answer.status = status;
        answer.contentType = "application/json";
        answer.body = ("{\"LocalData\":" + local + ",\"ResultSets\":" + resultSets + "}").getBytes(StandardCharsets.UTF_8);
        return answer;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
