/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): one request, with its path, query and
 * body parameters (form or JSON), the signed-in user, and the answer to send.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final HttpExchange exchange;
    public final String method;
    /** The path without its leading and trailing slashes, e.g. "documents/d-1". */
    public final String path;
    /** The path's parts, e.g. ["documents", "d-1"]. */
    public final String[] parts;
    public final byte[] body;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final StubServer server;

    Request(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        this.parts = path.isEmpty() ? new String[0] : path.split("/");
        this.body = exchange.getRequestBody().readAllBytes();
        this.query = parameters(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parameters(new String(body, StandardCharsets.UTF_8)) : Map.of();
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** True when the method and the path's parts match; "*" in the pattern matches any one part. */
    public boolean is(String method, String pattern) {
        String[] wanted = pattern.split("/");
        if (!this.method.equals(method) || wanted.length != parts.length) {
            return false;
        }
        for (int i = 0; i < wanted.length; i++) {
            if (!wanted[i].equals("*") && !wanted[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    /** A query parameter, whatever the case of its name; null when absent or empty. */
    public String query(String name) {
        return find(query, name);
    }

    /** A form parameter of the body, whatever the case of its name; null when absent or empty. */
    public String form(String name) {
        return find(form, name);
    }

    public Map<String, String> form() {
        return form;
    }

    private static String find(Map<String, String> values, String name) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The body as JSON (an empty object when there is none). */
    public JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    public int intQuery(String name, int fallback) {
        String value = query(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    /** The user whose api key the request carries in its `apikey` header, or null. */
    public JsonObject user() {
        return server.signedInUser(exchange.getRequestHeaders().getFirst("apikey"));
    }

    /** The signed-in user's id, or null. */
    public String userId() {
        JsonObject user = user();
        return user == null ? null : user.get("id").getAsString();
    }

    public void send(int status, JsonElement body) throws IOException {
        server.send(exchange, status, body);
    }

    public void send(int status, byte[] bytes, String contentType) throws IOException {
        server.send(exchange, status, bytes, contentType);
    }

    /** Answers with {"message": text}, the error body the app reads. */
    public void fail(int status, String text) throws IOException {
        send(status, StubServer.message(text));
    }
}
