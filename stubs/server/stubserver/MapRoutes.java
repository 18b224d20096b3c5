/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): `GET map`, the items of the map search. Each
 * published document with a GPS position is one item (id, title, long, lat, user, userName, type, categ, duration),
 * newest first. Without parameters: all of them (the world layer); with `GPSLatUpLeft`, `GPSLongUpLeft`,
 * `GPSLatLowRight`, `GPSLongLowRight`: those inside that box; `searchtext`, `categs`, `type` and `placeid` filter them
 * as `GET search` does.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class MapRoutes {
    private MapRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "map")) {
            return false;
        }
        Predicate<JsonObject> matches = SearchRoutes.matches(server, request);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : StubServer.objects(server.array("documents"))) {
            if (SearchRoutes.text(document, "state", "PUBLISHED").equals("PUBLISHED") && document.has("gpsLatitude")
                    && !document.get("gpsLatitude").isJsonNull() && matches.test(document)) {
                found.add(document);
            }
        }
        found.sort(Comparator.comparing((JsonObject document) -> SearchRoutes.text(document, "dateTimeInserted", "")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject document : found) {
            JsonObject item = new JsonObject();
            String userId = document.get("user").getAsString();
            item.addProperty("id", document.get("id").getAsString());
            item.addProperty("title", SearchRoutes.text(document, "title", null));
            item.addProperty("long", document.get("gpsLongitude").getAsDouble());
            item.addProperty("lat", document.get("gpsLatitude").getAsDouble());
            item.addProperty("user", userId);
            item.addProperty("userName", SearchRoutes.text(server.user(userId), "displayName", null));
            item.addProperty("type", SearchRoutes.text(document, "type", null));
            item.addProperty("categ", SearchRoutes.text(document, "categ_Id", null));
            item.addProperty("duration", SearchRoutes.text(document, "duration", null));
            items.add(item);
        }
        request.send(200, items);
        return true;
    }
}
