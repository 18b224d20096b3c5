/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the signed-in user's own profile.
 * - `POST profile` with a JSON user: stores the fields the user may change (all but the counts, badges, follows,
 *   premium state and id); a blank `displayName` (the pseudo) is refused with 400; the age follows a new birth
 *   date. With the form `ProfilImage=<name>`: that stored upload (see UploadRoutes) becomes the user's picture.
 *   Both answer the updated user. (The library, `GET userdocuments`, is served by ListRoutes.)
 * - `POST profile` with the form `AndroidToken=<token>` (the device's push token): kept in the data's `pushTokens`
 *   for the signed-in user (a token sent again moves to the user who sends it); answers the user.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Set;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    /** What the server keeps for itself: a posted user cannot change these. */
    private static final Set<String> KEPT = Set.of("id", "follow", "nbFollow", "nbMedias", "nbLikes", "nbViews",
            "nbNotifs", "nbMessages", "nbRejected", "nbPending", "age", "badges", "subscribed", "followers", "upload");

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("POST", "profile") && request.form("AndroidToken") != null) {
            registerToken(server, request);
            return true;
        }
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        boolean json = type != null && type.startsWith("application/json");
        if (request.is("POST", "profile") && (json || request.form("ProfilImage") != null)) {
            JsonObject user = request.user();
            if (user == null) {
                request.fail(401, "Not signed in");
            } else if (json) {
                update(server, request, user);
            } else if (!UploadRoutes.exists(server, request.form("ProfilImage"))) {
                request.fail(400, "No such upload");
            } else {
                user.addProperty("upload", request.form("ProfilImage"));
                request.send(200, server.userView(user, user.get("id").getAsString()));
            }
            return true;
        }
        return false;
    }

    private static void update(StubServer server, Request request, JsonObject user) throws IOException {
        JsonObject posted = request.json();
        JsonElement displayName = posted.get("displayName");
        if (displayName != null && !displayName.isJsonNull() && displayName.getAsString().isBlank()) {
            request.fail(400, "The pseudo cannot be empty");
            return;
        }
        Integer age = null;
        if (posted.has("birthDate") && !posted.get("birthDate").isJsonNull()) {
            try {
                LocalDate born = OffsetDateTime.parse(posted.get("birthDate").getAsString(),
                        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).toLocalDate();
                age = Period.between(born, LocalDate.now()).getYears();
            } catch (DateTimeParseException e) {
                request.fail(400, "The birth date cannot be read");
                return;
            }
        }
        for (Map.Entry<String, JsonElement> field : posted.entrySet()) {
            if (!KEPT.contains(field.getKey())) {
                user.add(field.getKey(), field.getValue());
            }
        }
        if (age != null) {
            user.addProperty("age", age);
        }
        request.send(200, server.userView(user, user.get("id").getAsString()));
    }

    private static void registerToken(StubServer server, Request request) throws IOException {
        JsonObject user = request.user();
        if (user == null) {
            request.fail(401, "Not signed in");
            return;
        }
        String token = request.form("AndroidToken");
        JsonArray tokens = server.array("pushTokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (tokens.get(i).getAsJsonObject().get("token").getAsString().equals(token)) {
                tokens.remove(i);
            }
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("token", token);
        stored.addProperty("user", user.get("id").getAsString());
        stored.addProperty("date", StubServer.date(System.currentTimeMillis()));
        tokens.add(stored);
        request.send(200, server.userView(user, user.get("id").getAsString()));
    }
}
