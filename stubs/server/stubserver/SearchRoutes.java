/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): `GET search`, which filters the published
 * documents by text, categories, types, author (`User`), tags, place, a GPS box and relation to a document
 * (`relatedid`: same category or a shared tag), orders them (`order=POP`: most liked and viewed first; else the
 * newest first) and pages them with `lastId` and `take`; the first page carries the stored `suggestions`. Each search
 * is kept under the id it answers, so that a document opened from it (`GET documents/{id}?searchid=`) names its
 * neighbours there (`prev`, `next`).
 * `GET auto?searchtext`: the autocomplete of the search screen: the search terms of the configuration and the tags of
 * the published documents (`TEXT`), the configuration's places with a viewport around them (`PLACE`) and the users
 * (`USER`) whose names hold the text; without a text, the popular ones (all terms, all places, the most followed users).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

final class SearchRoutes {
    private SearchRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "auto")) {
            request.send(200, autoComplete(server, request.query("searchtext")));
            return true;
        }
        if (!request.is("GET", "search")) {
            return false;
        }
        String viewer = request.userId();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : StubServer.objects(server.array("documents"))) {
            if (text(document, "state", "PUBLISHED").equals("PUBLISHED") && matches(server, request).test(document)) {
                found.add(document);
            }
        }
        if ("POP".equals(request.query("order"))) {
            found.sort(Comparator.comparingInt(SearchRoutes::popularity).reversed());
        } else {
            found.sort(Comparator.comparing((JsonObject document) -> text(document, "dateTimeInserted", "")).reversed());
        }
        JsonArray results = new JsonArray();
        StubServer.page(found, request.query("lastId"), request.intQuery("take", 20))
                .forEach(document -> results.add(server.documentView(document, viewer, null)));
        JsonObject result = new JsonObject();
        result.addProperty("id", remember(server, found));
        result.add("results", results);
        result.add("sugs", request.query("lastId") == null ? server.array("suggestions") : new JsonArray());
        result.addProperty("nbResult", found.size());
        request.send(200, result);
        return true;
    }

    /** Keeps the ids of the documents a search found, in order, under a new search id, which the app sends back. */
    private static String remember(StubServer server, List<JsonObject> found) {
        JsonObject search = new JsonObject();
        search.addProperty("id", "s-" + (server.array("searches").size() + 1));
        JsonArray ids = new JsonArray();
        found.forEach(document -> ids.add(document.get("id").getAsString()));
        search.add("documents", ids);
        server.array("searches").add(search);
        return search.get("id").getAsString();
    }

    /** A document opened from a search (`searchid`) gets the ids of its neighbours there as `prev` and `next`. */
    static void neighbours(StubServer server, Request request, JsonObject view) {
        JsonObject search = request.query("searchid") == null ? null : server.find("searches", request.query("searchid"));
        JsonArray ids = search == null ? new JsonArray() : search.getAsJsonArray("documents");
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(view.get("id").getAsString())) {
                if (i > 0) {
                    view.addProperty("prev", ids.get(i - 1).getAsString());
                }
                if (i + 1 < ids.size()) {
                    view.addProperty("next", ids.get(i + 1).getAsString());
                }
            }
        }
    }

    static Predicate<JsonObject> matches(StubServer server, Request request) {
        Predicate<JsonObject> test = document -> true;
        String searchText = request.query("searchtext");
        if (searchText != null) {
            String words = searchText.toLowerCase(Locale.ROOT);
            test = test.and(document -> (text(document, "title", "") + " " + text(document, "description", "") + " "
                    + String.join(" ", tags(document)) + " " + text(document, "locationName", "") + " "
                    + text(server.user(document.get("user").getAsString()), "displayName", ""))
                    .toLowerCase(Locale.ROOT).contains(words));
        }
        test = test.and(among(request.query("categs"), document -> text(document, "categ_Id", "")));
        test = test.and(among(request.query("type"), document -> text(document, "type", "")));
        test = test.and(among(request.query("User"), document -> document.get("user").getAsString()));
        test = test.and(among(request.query("placeid"), document -> text(document, "location", "")));
        String tags = request.query("tags");
        if (tags != null) {
            test = test.and(document -> tags(document).stream().anyMatch(Arrays.asList(tags.split(","))::contains));
        }
        String relatedId = request.query("relatedid");
        JsonObject related = relatedId == null ? null : server.document(relatedId);
        if (related != null) {
            test = test.and(document -> !document.get("id").getAsString().equals(relatedId)
                    && (text(document, "categ_Id", "-").equals(text(related, "categ_Id", ""))
                    || tags(document).stream().anyMatch(tags(related)::contains)));
        }
        if (request.query("GPSLatUpLeft") != null) {
            double top = Double.parseDouble(request.query("GPSLatUpLeft"));
            double left = Double.parseDouble(request.query("GPSLongUpLeft"));
            double bottom = Double.parseDouble(request.query("GPSLatLowRight"));
            double right = Double.parseDouble(request.query("GPSLongLowRight"));
            test = test.and(document -> document.has("gpsLatitude")
                    && inside(document.get("gpsLatitude").getAsDouble(), document.get("gpsLongitude").getAsDouble(),
                    top, left, bottom, right));
        }
        return test;
    }

    private static final int AUTO_TAKE = 5;

    static JsonObject autoComplete(StubServer server, String searchText) {
        String words = searchText == null ? "" : searchText.toLowerCase(Locale.ROOT).trim();
        JsonObject configuration = server.data().getAsJsonObject("configuration");
        Set<String> terms = new LinkedHashSet<>();
        configuration.getAsJsonArray("searchTerms").forEach(term -> terms.add(term.getAsString()));
        if (!words.isEmpty()) {
            for (JsonObject document : StubServer.objects(server.array("documents"))) {
                if (text(document, "state", "PUBLISHED").equals("PUBLISHED")) {
                    terms.addAll(tags(document));
                }
            }
        }
        JsonArray text = new JsonArray();
        terms.stream().filter(term -> term.toLowerCase(Locale.ROOT).contains(words)).limit(AUTO_TAKE)
                .forEach(term -> text.add(result(term, term, null)));
        JsonArray places = new JsonArray();
        for (JsonObject place : StubServer.objects(configuration.getAsJsonArray("places"))) {
            if (places.size() < AUTO_TAKE && text(place, "title", "").toLowerCase(Locale.ROOT).contains(words)) {
                JsonObject result = result(place.get("id").getAsString(), text(place, "title", ""), text(place, "type", null));
                double latitude = place.get("gpsLat").getAsDouble();
                double longitude = place.get("gpsLong").getAsDouble();
                JsonObject viewPort = new JsonObject();
                viewPort.add("southWest", location(latitude - 0.1, longitude - 0.1));
                viewPort.add("northEast", location(latitude + 0.1, longitude + 0.1));
                result.add("viewPort", viewPort);
                places.add(result);
            }
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : StubServer.objects(server.array("users"))) {
            if ((text(user, "displayName", "") + " " + text(user, "name", "")).toLowerCase(Locale.ROOT).contains(words)) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingInt((JsonObject user) -> DocumentRoutes.count(user, "followers")).reversed());
        JsonArray people = new JsonArray();
        users.stream().limit(AUTO_TAKE).forEach(user -> people.add(
                result(user.get("id").getAsString(), text(user, "displayName", ""), text(user, "description", null))));
        JsonObject complete = new JsonObject();
        complete.add("TEXT", text);
        complete.add("PLACE", places);
        complete.add("USER", people);
        return complete;
    }

    private static JsonObject result(String id, String title, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.addProperty("title", title);
        result.addProperty("description", description);
        return result;
    }

    private static JsonObject location(double latitude, double longitude) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", latitude);
        location.addProperty("lng", longitude);
        return location;
    }

    /** True when the list (comma-joined) is absent or holds the document's value. */
    private static Predicate<JsonObject> among(String list, java.util.function.Function<JsonObject, String> value) {
        return document -> list == null || Arrays.asList(list.split(",")).contains(value.apply(document));
    }

    static boolean inside(double latitude, double longitude, double top, double left, double bottom, double right) {
        return latitude <= top && latitude >= bottom && longitude >= left && longitude <= right;
    }

    static int popularity(JsonObject document) {
        return DocumentRoutes.count(document, "likedBy") * 10 + (document.has("nbViews") ? document.get("nbViews").getAsInt() : 0);
    }

    static String text(JsonObject item, String key, String fallback) {
        return item != null && item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : fallback;
    }

    static List<String> tags(JsonObject document) {
        List<String> tags = new ArrayList<>();
        if (document.has("tags")) {
            for (JsonElement tag : document.getAsJsonArray("tags")) {
                tags.add(tag.getAsString());
            }
        }
        return tags;
    }
}
