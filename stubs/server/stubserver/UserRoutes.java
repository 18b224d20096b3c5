/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): users. `GET users/{id}` and
 * `PUT users/{id}` (AddFollow=1 or -1 by the signed-in user), which answers the updated user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

final class UserRoutes {
    private UserRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "users/*") && !request.is("PUT", "users/*")) {
            return false;
        }
        String viewer = request.userId();
        JsonObject user = server.user(request.parts[1]);
        if (user == null) {
            request.fail(404, "User not found");
        } else if (request.method.equals("PUT") && viewer == null) {
            request.fail(401, "Not signed in");
        } else {
            if (request.method.equals("PUT") && request.form("AddFollow") != null) {
                boolean follow = Integer.parseInt(request.form("AddFollow")) > 0;
                JsonArray followers = user.has("followers") ? user.getAsJsonArray("followers") : null;
                if (follow && !StubServer.contains(followers, viewer)) {
                    server.notify(user.get("id").getAsString(), "FOLLOW", viewer, null, null);
                }
                StubServer.toggle(user, "followers", viewer, follow);
            }
            request.send(200, server.userView(user, viewer));
        }
        return true;
    }
}
