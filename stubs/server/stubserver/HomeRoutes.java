/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the home pages. `GET homepage/{tab}` (the
 * sections of that tab's page, each with its first `take` documents or users, default 12; `lastId`: only the
 * sections after that one), `GET homepagesection/{id}` (one section with a page of its documents or users:
 * `lastId`, `take`) and `GET popupview/{id}` (counts a view of the configuration's popup and remembers its viewer,
 * the signed-in user or else the device, to whom the configuration then no longer shows it; answers the
 * configuration). The seed's sections name their documents and users by id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "homepage/*")) {
            JsonObject page = server.find("homepages", request.parts[1]);
            if (page == null) {
                request.fail(404, "Home page not found");
                return true;
            }
            List<JsonObject> sections = new ArrayList<>();
            for (JsonElement id : page.getAsJsonArray("sections")) {
                JsonObject section = server.find("sections", id.getAsString());
                if (section != null) {
                    sections.add(section);
                }
            }
            JsonArray views = new JsonArray();
            for (JsonObject section : StubServer.page(sections, request.query("lastId"), sections.size())) {
                views.add(sectionView(server, section, request.userId(), null, request.intQuery("take", 12)));
            }
            request.send(200, views);
        } else if (request.is("GET", "homepagesection/*")) {
            JsonObject section = server.find("sections", request.parts[1]);
            if (section == null) {
                request.fail(404, "Section not found");
            } else {
                request.send(200, sectionView(server, section, request.userId(), request.query("lastId"), request.intQuery("take", 20)));
            }
        } else if (request.is("GET", "popupview/*")) {
            JsonObject configuration = server.data().getAsJsonObject("configuration");
            JsonObject popup = configuration.has("popup") && configuration.get("popup").isJsonObject()
                    ? configuration.getAsJsonObject("popup") : null;
            if (popup == null || !popup.get("id").getAsString().equals(request.parts[1])) {
                request.fail(404, "Popup not found");
                return true;
            }
            popup.addProperty("nbViews", (popup.has("nbViews") ? popup.get("nbViews").getAsInt() : 0) + 1);
            if (viewer(request) != null) {
                StubServer.toggle(popup, "viewedBy", viewer(request), true);
            }
            JsonObject answer = configuration.deepCopy();
            answer.addProperty("apiURL", server.baseUrl());
            hideSeenPopup(answer, request);
            request.send(200, answer);
        } else {
            return false;
        }
        return true;
    }

    /** Who views the popup: the signed-in user, or else the device (its `deviceKey` header). */
    private static String viewer(Request request) {
        String user = request.userId();
        return user != null ? user : request.exchange.getRequestHeaders().getFirst("deviceKey");
    }

    /** Takes out of the configuration to send the popup that its viewer has already seen. */
    static void hideSeenPopup(JsonObject configuration, Request request) {
        if (configuration.has("popup") && configuration.get("popup").isJsonObject()) {
            JsonObject popup = configuration.getAsJsonObject("popup");
            if (StubServer.contains(popup.getAsJsonArray("viewedBy"), viewer(request))) {
                configuration.remove("popup");
            } else {
                popup.remove("viewedBy");
            }
        }
    }

    /**
     * A section as the app gets it: a page of its documents (those the viewer may see) or users, expanded, and
     * `nbTotal` counting them all.
     */
    private static JsonObject sectionView(StubServer server, JsonObject section, String viewer, String lastId, int take) {
        JsonObject view = section.deepCopy();
        List<JsonObject> documents = new ArrayList<>();
        if (section.has("documents")) {
            for (JsonElement id : section.getAsJsonArray("documents")) {
                JsonObject document = server.document(id.getAsString());
                if (document != null && server.visible(document, viewer)) {
                    documents.add(document);
                }
            }
            JsonArray documentViews = new JsonArray();
            StubServer.page(documents, lastId, take).forEach(document -> documentViews.add(server.documentView(document, viewer, null)));
            view.add("documents", documentViews);
        }
        List<JsonObject> users = new ArrayList<>();
        if (section.has("users")) {
            for (JsonElement id : section.getAsJsonArray("users")) {
                JsonObject user = server.user(id.getAsString());
                if (user != null) {
                    users.add(user);
                }
            }
            JsonArray userViews = new JsonArray();
            StubServer.page(users, lastId, take).forEach(user -> userViews.add(server.userView(user, viewer)));
            view.add("users", userViews);
        }
        view.addProperty("nbTotal", documents.size() + users.size());
        return view;
    }
}
