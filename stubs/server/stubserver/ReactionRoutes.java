/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): reactions. `GET documents/{id}/likes` (the
 * users who like a document) and `GET users/{id}/followers` (the followers of a user), each a page of users after
 * `lastId`, at most `take`, in the order they came; `POST feedback` (a report of any kind of item: `type` such as DOC
 * for a document or COMMENTARY for a comment, `id` of the item, `option` the reason, `comment`), stored in the
 * data's `feedback` under those keys with the `user` who sent it and the `date`.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ReactionRoutes {
    private ReactionRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "documents/*/likes")) {
            JsonObject document = server.document(request.parts[1]);
            if (document == null || !server.visible(document, request.userId())) {
                request.fail(404, "Document not found");
            } else {
                sendUsers(server, request, document.getAsJsonArray("likedBy"));
            }
        } else if (request.is("GET", "users/*/followers")) {
            JsonObject user = server.user(request.parts[1]);
            if (user == null) {
                request.fail(404, "User not found");
            } else {
                sendUsers(server, request, user.getAsJsonArray("followers"));
            }
        } else if (request.is("POST", "feedback")) {
            report(server, request);
        } else {
            return false;
        }
        return true;
    }

    /** A page of the users of a list of ids, as the viewer sees them. */
    private static void sendUsers(StubServer server, Request request, JsonArray ids) throws IOException {
        List<JsonObject> users = new ArrayList<>();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject user = server.user(id.getAsString());
                if (user != null) {
                    users.add(user);
                }
            }
        }
        JsonArray page = new JsonArray();
        String viewer = request.userId();
        StubServer.page(users, request.query("lastId"), request.intQuery("take", 20))
                .forEach(user -> page.add(server.userView(user, viewer)));
        request.send(200, page);
    }

    /** Stores a report of any kind of item under the fields it was posted with, and who sent it when. */
    private static void report(StubServer server, Request request) throws IOException {
        if (request.form("type") == null || request.form("id") == null || request.form("option") == null) {
            request.fail(400, "A report names the type and id of its item and a reason");
            return;
        }
        JsonObject feedback = new JsonObject();
        for (String field : new String[] {"type", "id", "option", "comment"}) {
            feedback.addProperty(field, request.form(field));
        }
        feedback.addProperty("user", request.userId());
        feedback.addProperty("date", StubServer.date(System.currentTimeMillis()));
        server.array("feedback").add(feedback);
        request.send(200, feedback);
    }
}
