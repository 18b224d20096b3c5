/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): what the settings screen sends.
 * `POST diagnostic` with a JSON body `{"datas": {...}}` (the app's local storage, session, configurations, API URL
 * and permissions): stored in the data's `diagnostics` with a new id, the signed-in user (or null), the device's
 * `deviceKey` header and the date; answers the stored diagnostic. A body without `datas` is refused with 400.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

final class SettingsRoutes {
    private SettingsRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("POST", "diagnostic")) {
            return false;
        }
        JsonObject posted = request.json();
        if (!posted.has("datas") || !posted.get("datas").isJsonObject()) {
            request.fail(400, "No diagnostic data");
            return true;
        }
        JsonObject diagnostic = new JsonObject();
        diagnostic.addProperty("id", server.newId("diag"));
        diagnostic.addProperty("user", request.userId());
        diagnostic.addProperty("deviceKey", request.exchange.getRequestHeaders().getFirst("deviceKey"));
        diagnostic.addProperty("date", StubServer.date(System.currentTimeMillis()));
        diagnostic.add("datas", posted.get("datas"));
        server.array("diagnostics").add(diagnostic);
        request.send(200, diagnostic);
        return true;
    }
}
