/*
 * Stand-in for the app's HTTP API server (which is not available here): a small HTTP server on this machine,
 * started by the app's start command and by the tests. It keeps its data in memory, seeded from
 * stubs/server/seed.json, and serves the routes the app's repositories call.
 */
package stubserver;

import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private volatile long lastRequest = System.currentTimeMillis();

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

    /**
     * Stops the server once the app has stopped asking (nothing for half a second, the main looper running the
     * while), so that no answer of one test reaches the app in the next one.
     */
    public void stop() {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() - lastRequest < 500 && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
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

    /** The routes of each area, tried in turn; each answers and returns true when the request is its own. */
    interface Routes {
        boolean route(StubServer server, Request request) throws IOException;
    }

    private static final List<Routes> AREAS = List.of(
            MediaRoutes::route,
            LoginRoutes::route,
            DocumentRoutes::route,
            UserRoutes::route,
            TranslateRoutes::route,
            PageRoutes::route,
            StaticMapRoutes::route,
            SearchRoutes::route,
            ContestRoutes::route,
            ListRoutes::route,
            MapRoutes::route,
            HomeRoutes::route,
            NotificationRoutes::route,
            MessageRoutes::route,
            ProfileRoutes::route,
            UploadRoutes::route,
            ReactionRoutes::route,
            CommentRoutes::route,
            VideoRoutes::route,
            PremiumRoutes::route,
            SettingsRoutes::route,
            PostRoutes::route);

    private void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        try {
            Request request = new Request(this, exchange);
            synchronized (data) {
                route(request);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, message(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void route(Request request) throws IOException {
        if (request.is("GET", "configuration")) {
            JsonObject configuration = data.getAsJsonObject("configuration").deepCopy();
            configuration.addProperty("apiURL", baseUrl());
            HomeRoutes.hideSeenPopup(configuration, request);
            request.send(200, configuration);
            return;
        } else if (request.is("GET", "profile")) {
            JsonObject user = request.user();
            if (user == null) {
                request.fail(401, "Not signed in");
            } else {
                JsonObject profile = userView(user, user.get("id").getAsString());
                // The unread counts follow the stored notifications and messages
                profile.addProperty("nbNotifs", NotificationRoutes.unread(this, user.get("id").getAsString()));
                profile.addProperty("nbMessages", MessageRoutes.unread(this, user.get("id").getAsString()));
                request.send(200, profile);
            }
            return;
        }
        for (Routes area : AREAS) {
            if (area.route(this, request)) {
                return;
            }
        }
        request.fail(404, "No route for " + request.method + " /" + request.path);
    }

    /** The user whose api key is given, or null. */
    JsonObject signedInUser(String apiKey) {
        if (apiKey == null) {
            return null;
        }
        JsonElement userId = data.getAsJsonObject("apiKeys").get(apiKey);
        return userId == null ? null : user(userId.getAsString());
    }

    /** The stored array under a key of the data, made empty when the seed has none. */
    public JsonArray array(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The stored item of an array of the data with that id, or null. */
    public JsonObject find(String key, String id) {
        for (JsonElement item : array(key)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject user(String id) {
        return find("users", id);
    }

    public JsonObject document(String id) {
        return find("documents", id);
    }

    /** A new id for an item of that kind: "d-7", "n-3"... */
    public String newId(String prefix) {
        int next = data.has("nextId") ? data.get("nextId").getAsInt() : 1;
        data.addProperty("nextId", next + 1);
        return prefix + "-" + next;
    }

    /** The date as the app reads it. */
    public static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static boolean contains(JsonArray ids, String id) {
        return id != null && ids != null && ids.contains(new JsonPrimitive(id));
    }

    /** Puts an id in, or takes it out of, the array of ids kept under a key of an item. */
    public static void toggle(JsonObject item, String key, String id, boolean in) {
        if (!item.has(key)) {
            item.add(key, new JsonArray());
        }
        JsonArray ids = item.getAsJsonArray(key);
        ids.remove(new JsonPrimitive(id));
        if (in) {
            ids.add(id);
        }
    }

    /** A user as the app gets it: `follow` (does the viewer follow?) and `nbFollow` counted from its followers. */
    public JsonObject userView(JsonObject user, String viewerId) {
        JsonObject view = user.deepCopy();
        JsonArray followers = user.has("followers") ? user.getAsJsonArray("followers") : new JsonArray();
        view.remove("followers");
        view.remove("password");
        view.addProperty("follow", contains(followers, viewerId));
        view.addProperty("nbFollow", followers.size());
        return view;
    }

    /**
     * A document as the app gets it: its author as a user, `like` and `vote` for the viewer, `follow` (the viewer
     * follows the list, or else the author), `subscribed` (the viewer's), the number of documents of a list or
     * contest (`items`) and those of them given as `childs`.
     */
    public JsonObject documentView(JsonObject document, String viewerId, List<JsonObject> childs) {
        JsonObject view = document.deepCopy();
        JsonObject author = user(document.get("user").getAsString());
        view.add("user", userView(author, viewerId));
        view.addProperty("like", contains(document.getAsJsonArray("likedBy"), viewerId));
        view.addProperty("vote", contains(document.getAsJsonArray("votedBy"), viewerId));
        view.addProperty("follow", document.has("followers")
                ? contains(document.getAsJsonArray("followers"), viewerId)
                : contains(author.getAsJsonArray("followers"), viewerId));
        JsonObject viewer = viewerId == null ? null : user(viewerId);
        view.addProperty("subscribed", viewer != null && viewer.has("subscribed") && viewer.get("subscribed").getAsBoolean());
        for (String internal : new String[] {"likedBy", "votedBy", "followers", "items"}) {
            view.remove(internal);
        }
        view.addProperty("child_count", document.has("items") ? document.getAsJsonArray("items").size() : 0);
        JsonArray childViews = new JsonArray();
        if (childs != null) {
            childs.forEach(child -> childViews.add(documentView(child, viewerId, null)));
        }
        view.add("childs", childViews);
        return view;
    }

    /** Can the viewer see this document: published, or the viewer's own. */
    public boolean visible(JsonObject document, String viewerId) {
        String state = document.has("state") ? document.get("state").getAsString() : "PUBLISHED";
        return state.equals("PUBLISHED") || document.get("user").getAsString().equals(viewerId);
    }

    /** The documents of a list or contest, in their order. */
    public List<JsonObject> items(JsonObject document) {
        List<JsonObject> items = new ArrayList<>();
        if (document.has("items")) {
            document.getAsJsonArray("items").forEach(id -> {
                JsonObject item = document(id.getAsString());
                if (item != null) {
                    items.add(item);
                }
            });
        }
        return items;
    }

    /** One page of items: those after the one with id `lastId` (from the start when null), at most `take`. */
    public static List<JsonObject> page(List<JsonObject> items, String lastId, int take) {
        int from = 0;
        for (int i = 0; lastId != null && i < items.size(); i++) {
            if (items.get(i).get("id").getAsString().equals(lastId)) {
                from = i + 1;
            }
        }
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(items.size(), from + take)));
    }

    public static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        array.forEach(item -> items.add(item.getAsJsonObject()));
        return items;
    }

    /** Stores a notification for a user (none for one's own acts), as the app lists them. */
    public void notify(String toUserId, String type, String fromUserId, String documentId, String message) {
        if (toUserId == null || toUserId.equals(fromUserId)) {
            return;
        }
        long now = System.currentTimeMillis();
        JsonObject notification = new JsonObject();
        notification.addProperty("id", newId("n"));
        notification.addProperty("to", toUserId);
        notification.addProperty("type", type);
        notification.addProperty("from", fromUserId);
        notification.addProperty("doc", documentId);
        notification.addProperty("message", message);
        notification.addProperty("dateNotif", now);
        notification.addProperty("dateSend", date(now));
        notification.addProperty("view", false);
        array("notifications").add(notification);
    }

    static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        // The seed names this server's own address as {base}
        byte[] bytes = gson.toJson(body).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        send(exchange, status, bytes, "application/json; charset=utf-8");
    }

    void send(HttpExchange exchange, int status, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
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
