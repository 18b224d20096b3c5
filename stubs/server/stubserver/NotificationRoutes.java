/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the signed-in user's notifications, from the
 * stored ones (`StubServer.notify` stores them as likes, follows and messages are made). `GET notifs` (`lastId`,
 * `take`: newest first) and `DELETE notifs`, which marks them all read and answers them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class NotificationRoutes {
    private NotificationRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "notifs") && !request.is("DELETE", "notifs")) {
            return false;
        }
        String viewer = request.userId();
        if (viewer == null) {
            request.fail(401, "Not signed in");
            return true;
        }
        List<JsonObject> notifications = of(server, viewer);
        if (request.method.equals("DELETE")) {
            notifications.forEach(notification -> notification.addProperty("view", true));
        } else {
            notifications = StubServer.page(notifications, request.query("lastId"), request.intQuery("take", 20));
        }
        JsonArray views = new JsonArray();
        notifications.forEach(notification -> views.add(view(server, notification, viewer)));
        request.send(200, views);
        return true;
    }

    /** The stored notifications to a user, newest first. */
    static List<JsonObject> of(StubServer server, String userId) {
        List<JsonObject> notifications = new ArrayList<>();
        for (JsonObject notification : StubServer.objects(server.array("notifications"))) {
            if (notification.get("to").getAsString().equals(userId)) {
                notifications.add(notification);
            }
        }
        notifications.sort(Comparator.comparingLong((JsonObject n) -> n.get("dateNotif").getAsLong()).reversed());
        return notifications;
    }

    /** The number of notifications to a user that are not read yet. */
    static int unread(StubServer server, String userId) {
        return (int) of(server, userId).stream().filter(n -> !n.get("view").getAsBoolean()).count();
    }

    /** A notification as the app reads it: the user it is from as `user`, the document as `doc`. */
    private static JsonObject view(StubServer server, JsonObject notification, String viewer) {
        JsonObject view = notification.deepCopy();
        view.remove("to");
        view.remove("from");
        JsonObject from = server.user(string(notification, "from"));
        if (from != null) {
            view.add("user", server.userView(from, viewer));
        }
        JsonObject document = server.document(string(notification, "doc"));
        view.remove("doc");
        if (document != null && server.visible(document, viewer)) {
            view.add("doc", server.documentView(document, viewer, null));
        }
        return view;
    }

    static String string(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
