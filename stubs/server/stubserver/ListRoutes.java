/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): lists. `PATCH lists/{id}` (the id may be
 * comma-joined: AddFollow=1 or -1, and by the list's owner CoverDocument, OrderDocument=id,id,..., AddDocument,
 * RemoveDocument), `POST documents/` with type LIST (a new list of the signed-in user), `DELETE documents/{id}`
 * (by its owner) and `GET userdocuments` (the signed-in user's documents, whatever their state, newest first).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ListRoutes {
    private ListRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        boolean newList = request.is("POST", "documents") && "LIST".equals(request.form("type"));
        if (!request.is("PATCH", "lists/*") && !newList && !request.is("DELETE", "documents/*")
                && !request.is("GET", "userdocuments")) {
            return false;
        }
        String viewer = request.userId();
        if (viewer == null) {
            request.fail(401, "Not signed in");
        } else if (newList) {
            request.send(200, server.documentView(create(server, viewer, request.form("title")), viewer, List.of()));
        } else if (request.method.equals("GET")) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject document : StubServer.objects(server.array("documents"))) {
                if (document.get("user").getAsString().equals(viewer)) {
                    mine.add(server.documentView(document, viewer, null));
                }
            }
            mine.sort(Comparator.comparing((JsonObject item) -> item.get("dateTimeInserted").getAsString()).reversed());
            JsonArray answer = new JsonArray();
            mine.forEach(answer::add);
            request.send(200, answer);
        } else if (request.method.equals("DELETE")) {
            JsonObject document = server.document(request.parts[1]);
            if (document == null) {
                request.fail(404, "Document not found");
            } else if (!document.get("user").getAsString().equals(viewer)) {
                request.fail(403, "Not the owner");
            } else {
                server.array("documents").remove(document);
                request.send(204, new byte[0], "application/json");
            }
        } else {
            patch(server, request, viewer);
        }
        return true;
    }

    private static JsonObject create(StubServer server, String owner, String title) {
        JsonObject list = new JsonObject();
        list.addProperty("id", server.newId("d"));
        list.addProperty("user", owner);
        list.addProperty("type", "LIST");
        list.addProperty("state", "PUBLISHED");
        list.addProperty("title", title == null ? "" : title);
        list.add("items", new JsonArray());
        list.add("followers", new JsonArray());
        list.addProperty("dateTimeInserted", StubServer.date(System.currentTimeMillis()));
        list.addProperty("nbViews", 0);
        list.add("likedBy", new JsonArray());
        list.addProperty("nbLikes", 0);
        server.array("documents").add(list);
        return list;
    }

    /** Checks every list named first, then applies the form's action to each. */
    private static void patch(StubServer server, Request request, String viewer) throws IOException {
        List<JsonObject> lists = new ArrayList<>();
        for (String id : request.parts[1].split(",")) {
            JsonObject list = server.document(id);
            if (list == null || !"LIST".equals(list.get("type").getAsString()) || !server.visible(list, viewer)) {
                request.fail(404, "List not found: " + id);
                return;
            }
            boolean owner = list.get("user").getAsString().equals(viewer);
            if (!owner && request.form("AddFollow") == null) {
                request.fail(403, "Not the owner of " + id);
                return;
            }
            lists.add(list);
        }
        String addDocument = request.form("AddDocument");
        String removeDocument = request.form("RemoveDocument");
        String cover = request.form("CoverDocument");
        String order = request.form("OrderDocument");
        for (String id : new String[] {addDocument, cover}) {
            if (id != null && server.document(id) == null) {
                request.fail(404, "Document not found: " + id);
                return;
            }
        }
        for (JsonObject list : lists) {
            if (!list.has("items")) {
                list.add("items", new JsonArray());
            }
            JsonArray items = list.getAsJsonArray("items");
            if (request.form("AddFollow") != null) {
                StubServer.toggle(list, "followers", viewer, Integer.parseInt(request.form("AddFollow")) > 0);
            } else if (addDocument != null) {
                if (!StubServer.contains(items, addDocument)) {
                    items.add(addDocument);
                }
            } else if (removeDocument != null) {
                StubServer.toggle(list, "items", removeDocument, false);
            } else if (cover != null) {
                list.addProperty("cover", cover);
            } else if (order != null) {
                JsonArray ordered = new JsonArray();
                for (String id : order.split(",")) {
                    if (StubServer.contains(items, id) && !StubServer.contains(ordered, id)) {
                        ordered.add(id);
                    }
                }
                list.add("items", ordered);
            } else {
                request.fail(400, "Unknown action");
                return;
            }
        }
        request.send(204, new byte[0], "application/json");
    }
}
