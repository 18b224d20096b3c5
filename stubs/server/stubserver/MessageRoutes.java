/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): conversations and messages between users,
 * and the user search that starts one. `GET messager` (the signed-in user's conversations, latest first: `lastId`,
 * `take`), `GET messager/{id}` (a conversation's messages, newest first: `lastId`, `take`), `POST messager/{id}`
 * (text: sends a message, makes a MESSAGE notification for the other user), `PUT messager/{id}/{idMessage}` (text:
 * the sender edits it; view=true: the receiver has read it), `DELETE messager/{id}/{idMessage}` (by its sender) and
 * `GET users` (`search` in the names, `lastId`, `take`). `{id}` is a conversation's id or the other user's id.
 * Stored: conversations `{id, users}` and messages `{id, conversationId, from, text, dateMessage, view}`.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class MessageRoutes {
    private MessageRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "users")) {
            searchUsers(server, request);
            return true;
        }
        if (request.parts.length == 0 || !request.parts[0].equals("messager") || request.parts.length > 3) {
            return false;
        }
        String viewer = request.userId();
        if (viewer == null) {
            request.fail(401, "Not signed in");
        } else if (request.is("GET", "messager")) {
            conversations(server, request, viewer);
        } else if (request.is("POST", "messager/*")) {
            send(server, request, viewer);
        } else {
            JsonObject conversation = conversation(server, request.parts[1], viewer);
            if (request.is("GET", "messager/*")) {
                List<JsonObject> messages = conversation == null ? List.of() : messages(server, conversation);
                JsonArray page = new JsonArray();
                StubServer.page(messages, request.query("lastId"), request.intQuery("take", 20)).forEach(page::add);
                request.send(200, page);
            } else if (request.parts.length == 3 && (request.method.equals("PUT") || request.method.equals("DELETE"))) {
                change(server, request, conversation, viewer);
            } else {
                return false;
            }
        }
        return true;
    }

    /** `GET users?search`: the users whose names hold the text. */
    private static void searchUsers(StubServer server, Request request) throws IOException {
        String search = request.query("search") == null ? "" : request.query("search").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : StubServer.objects(server.array("users"))) {
            for (String key : new String[] {"displayName", "name", "firstName", "lastName"}) {
                String name = NotificationRoutes.string(user, key);
                if (name != null && name.toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(user);
                    break;
                }
            }
        }
        JsonArray views = new JsonArray();
        String viewer = request.userId();
        StubServer.page(found, request.query("lastId"), request.intQuery("take", 20))
                .forEach(user -> views.add(server.userView(user, viewer)));
        request.send(200, views);
    }

    /** `GET messager`: the viewer's conversations that hold messages, the latest first. */
    private static void conversations(StubServer server, Request request, String viewer) throws IOException {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject conversation : StubServer.objects(server.array("conversations"))) {
            List<JsonObject> messages = StubServer.contains(conversation.getAsJsonArray("users"), viewer)
                    ? messages(server, conversation) : List.of();
            if (!messages.isEmpty()) {
                JsonObject last = messages.get(0);
                JsonObject view = new JsonObject();
                view.addProperty("id", conversation.get("id").getAsString());
                JsonObject other = server.user(other(conversation, viewer));
                if (other != null) {
                    view.add("destUser", server.userView(other, viewer));
                }
                view.addProperty("lastMessage", last.get("text").getAsString());
                view.addProperty("lastDate", last.get("dateMessage").getAsString());
                view.addProperty("view", messages.stream().noneMatch(message -> unreadBy(message, viewer)));
                views.add(view);
            }
        }
        views.sort(Comparator.comparing((JsonObject view) -> view.get("lastDate").getAsString()).reversed());
        JsonArray page = new JsonArray();
        StubServer.page(views, request.query("lastId"), request.intQuery("take", 20)).forEach(page::add);
        request.send(200, page);
    }

    /** `POST messager/{id}`: sends the text to the other user, in a new conversation if they have none yet. */
    private static void send(StubServer server, Request request, String viewer) throws IOException {
        String text = request.form("text");
        if (text == null || text.isBlank()) {
            request.fail(400, "Empty message");
            return;
        }
        JsonObject conversation = conversation(server, request.parts[1], viewer);
        if (conversation == null && server.user(request.parts[1]) != null && !request.parts[1].equals(viewer)) {
            conversation = new JsonObject();
            conversation.addProperty("id", server.newId("c"));
            JsonArray users = new JsonArray();
            users.add(viewer);
            users.add(request.parts[1]);
            conversation.add("users", users);
            server.array("conversations").add(conversation);
        }
        if (conversation == null) {
            request.fail(404, "User not found");
        } else {
            long now = System.currentTimeMillis();
            JsonObject message = new JsonObject();
            message.addProperty("id", server.newId("m"));
            message.addProperty("conversationId", conversation.get("id").getAsString());
            message.addProperty("from", viewer);
            message.addProperty("text", text);
            message.addProperty("dateMessage", StubServer.date(now));
            message.addProperty("view", false);
            server.array("messages").add(message);
            server.notify(other(conversation, viewer), "MESSAGE", viewer, null, text);
            JsonArray sent = new JsonArray();
            sent.add(message);
            request.send(200, sent);
        }
    }

    /** `PUT` (text by the sender, or view=true by the receiver) or `DELETE` (by the sender) of one message. */
    private static void change(StubServer server, Request request, JsonObject conversation, String viewer) throws IOException {
        JsonObject message = conversation == null ? null : messages(server, conversation).stream()
                .filter(item -> item.get("id").getAsString().equals(request.parts[2])).findFirst().orElse(null);
        boolean own = message != null && message.get("from").getAsString().equals(viewer);
        if (message == null) {
            request.fail(404, "Message not found");
        } else if (request.method.equals("DELETE")) {
            if (!own) {
                request.fail(403, "Not your message");
            } else {
                server.array("messages").remove(message);
                request.send(200, StubServer.message("Message deleted"));
            }
        } else if (request.form("text") != null) {
            if (!own) {
                request.fail(403, "Not your message");
            } else {
                message.addProperty("text", request.form("text"));
                request.send(200, message);
            }
        } else if ("true".equals(request.form("view"))) {
            if (!own) {
                message.addProperty("view", true);
            }
            request.send(200, message);
        } else {
            request.fail(400, "Nothing to change");
        }
    }

    /** The conversation with that id that the viewer is in, else the viewer's conversation with that user, or null. */
    private static JsonObject conversation(StubServer server, String id, String viewer) {
        for (JsonObject conversation : StubServer.objects(server.array("conversations"))) {
            JsonArray users = conversation.getAsJsonArray("users");
            if (StubServer.contains(users, viewer)
                    && (conversation.get("id").getAsString().equals(id) || (!id.equals(viewer) && StubServer.contains(users, id)))) {
                return conversation;
            }
        }
        return null;
    }

    /** The messages of a conversation, the newest first. */
    private static List<JsonObject> messages(StubServer server, JsonObject conversation) {
        String id = conversation.get("id").getAsString();
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : StubServer.objects(server.array("messages"))) {
            if (message.get("conversationId").getAsString().equals(id)) {
                messages.add(message);
            }
        }
        messages.sort(Comparator.comparing((JsonObject message) -> message.get("dateMessage").getAsString()));
        Collections.reverse(messages);
        return messages;
    }

    private static String other(JsonObject conversation, String userId) {
        for (var user : conversation.getAsJsonArray("users")) {
            if (!user.getAsString().equals(userId)) {
                return user.getAsString();
            }
        }
        return null;
    }

    private static boolean unreadBy(JsonObject message, String userId) {
        return !message.get("view").getAsBoolean() && !message.get("from").getAsString().equals(userId);
    }

    /** The number of messages sent to a user that they have not read yet. */
    static int unread(StubServer server, String userId) {
        int count = 0;
        for (JsonObject conversation : StubServer.objects(server.array("conversations"))) {
            if (StubServer.contains(conversation.getAsJsonArray("users"), userId)) {
                count += (int) messages(server, conversation).stream().filter(message -> unreadBy(message, userId)).count();
            }
        }
        return count;
    }
}
