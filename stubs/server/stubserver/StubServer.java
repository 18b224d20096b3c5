/*
 * Stand-in for the app's HTTP API server (which is not available here): a small HTTP server on this machine,
 * started by the app's start command and by the tests. It keeps its data in memory, seeded from
 * stubs/server/seed.json, and serves the routes the app's repositories call.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();

    private StubServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the data of the seed file. */
    public static StubServer start(int port, Path seed) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, data);
        http.createContext("/", stub::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return stub;
    }

    public static StubServer start() throws IOException {
        return start(0, Path.of("stubs/server/seed.json"));
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL of the API, with its trailing slash, as the app's Retrofit wants it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String configurationUrl() {
        return baseUrl() + "configuration";
    }

    /** The stored data; tests change it to set up a case. */
    public JsonObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = exchange.getRequestMethod();
            synchronized (data) {
                route(exchange, method, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, message(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path) throws IOException {
        if (method.equals("GET") && path.equals("configuration")) {
            JsonObject configuration = data.getAsJsonObject("configuration").deepCopy();
            configuration.addProperty("apiURL", baseUrl());
            send(exchange, 200, configuration);
        } else if (method.equals("GET") && path.equals("profile")) {
            JsonObject user = signedInUser(exchange);
            if (user == null) {
                send(exchange, 401, message("Not signed in"));
            } else {
                send(exchange, 200, user);
            }
        } else {
            send(exchange, 404, message("No route for " + method + " /" + path));
        }
    }

    /** The user whose api key the request carries in its `apikey` header, or null. */
    private JsonObject signedInUser(HttpExchange exchange) {
        String apiKey = exchange.getRequestHeaders().getFirst("apikey");
        if (apiKey == null) {
            return null;
        }
        JsonElement userId = data.getAsJsonObject("apiKeys").get(apiKey);
        return userId == null ? null : user(userId.getAsString());
    }

    private JsonObject user(String id) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        // The seed names this server's own address as {base}
        byte[] bytes = gson.toJson(body).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: `-Dport=8080` (default: any free port). */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.getInteger("port", 0), Path.of("stubs/server/seed.json"));
        System.out.println("Stand-in API server at " + stub.baseUrl() + " (configuration: " + stub.configurationUrl() + ")");
    }
}
