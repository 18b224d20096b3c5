/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): posting a document and the places a post
 * names. `POST documents/` without a type (a list has its own, see ListRoutes): a new empty document of the
 * signed-in user, state POSTED. `POST documents/{id}` by its owner: the form's metadata (title, categ: a category of
 * the configuration, description, tags: comma-joined, locationName, gpslatitude, gpslongitude, location: a place of
 * the configuration, DateTimeOriginal, isAdult; a field sent empty is cleared), or `name` with `complete=true`: the
 * uploaded file of that name (see UploadRoutes) becomes the document's media (a video file makes it a VIDEO, an
 * image gives it its size); answers the updated document. `GET placessearch?search=` (the configuration's places
 * whose title holds the text) and `GET places/{id}`.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PostRoutes {
    private PostRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "placessearch")) {
            String words = request.query("search") == null ? "" : request.query("search").toLowerCase(Locale.ROOT).trim();
            JsonArray places = new JsonArray();
            for (JsonObject place : StubServer.objects(configuration(server).getAsJsonArray("places"))) {
                if (place.get("title").getAsString().toLowerCase(Locale.ROOT).contains(words)) {
                    places.add(place);
                }
            }
            request.send(200, places);
            return true;
        } else if (request.is("GET", "places/*")) {
            JsonObject place = place(server, request.parts[1]);
            if (place == null) {
                request.fail(404, "Place not found");
            } else {
                request.send(200, place);
            }
            return true;
        }
        boolean create = request.is("POST", "documents") && request.form("type") == null;
        if (!create && !request.is("POST", "documents/*")) {
            return false;
        }
        String viewer = request.userId();
        if (viewer == null) {
            request.fail(401, "Not signed in");
            return true;
        }
        JsonObject document;
        if (create) {
            document = new JsonObject();
            document.addProperty("id", server.newId("d"));
            document.addProperty("user", viewer);
            // The type follows the media, once it is uploaded
            document.addProperty("type", "PHOTO");
            document.addProperty("state", "POSTED");
            document.addProperty("dateTimeInserted", StubServer.date(System.currentTimeMillis()));
            document.addProperty("nbViews", 0);
            document.add("likedBy", new JsonArray());
            document.addProperty("nbLikes", 0);
            server.array("documents").add(document);
        } else {
            document = server.document(request.parts[1]);
            if (document == null) {
                request.fail(404, "Document not found");
                return true;
            } else if (!document.get("user").getAsString().equals(viewer)) {
                request.fail(403, "Not the owner");
                return true;
            } else if ("true".equals(request.form("complete"))) {
                if (!complete(server, request, document)) {
                    return true;
                }
            } else if (!update(server, request, document)) {
                return true;
            }
        }
        request.send(200, server.documentView(document, viewer, List.of()));
        return true;
    }

    /** Gives the document the uploaded file named in the form; false (and an answer sent) when there is none. */
    private static boolean complete(StubServer server, Request request, JsonObject document) throws IOException {
        String name = request.form("name");
        for (JsonElement item : server.array("uploads")) {
            JsonObject upload = item.getAsJsonObject();
            if (upload.get("name").getAsString().equals(name)) {
                document.addProperty("upload", name);
                boolean video = upload.get("type").getAsString().startsWith("video/");
                document.addProperty("type", video ? "VIDEO" : "PHOTO");
                BufferedImage image = video ? null
                        : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(upload.get("data").getAsString())));
                if (image != null) {
                    document.addProperty("width", image.getWidth());
                    document.addProperty("height", image.getHeight());
                }
                return true;
            }
        }
        request.fail(400, "No uploaded file named " + name);
        return false;
    }

    /** Stores the metadata of the form; false (and an answer sent) when it names an unknown category or place. */
    private static boolean update(StubServer server, Request request, JsonObject document) throws IOException {
        Map<String, String> form = request.form();
        for (Map.Entry<String, String> field : form.entrySet()) {
            String value = field.getValue();
            switch (field.getKey().toLowerCase(Locale.ROOT)) {
                case "title" -> document.addProperty("title", value);
                case "description" -> text(document, "description", value);
                case "locationname" -> text(document, "locationName", value);
                case "datetimeoriginal" -> text(document, "dateTimeOriginal", value);
                case "isadult" -> document.addProperty("isAdult", Boolean.parseBoolean(value));
                case "gpslatitude" -> document.addProperty("gpsLatitude", Double.parseDouble(value));
                case "gpslongitude" -> document.addProperty("gpsLongitude", Double.parseDouble(value));
                case "tags" -> {
                    JsonArray tags = new JsonArray();
                    for (String tag : value.split(",")) {
                        if (!tag.isBlank()) {
                            tags.add(tag.trim());
                        }
                    }
                    document.add("tags", tags);
                }
                case "categ" -> {
                    JsonObject category = null;
                    for (JsonObject item : StubServer.objects(configuration(server).getAsJsonArray("categs"))) {
                        if (item.get("id").getAsString().equals(value)) {
                            category = item;
                        }
                    }
                    if (category == null) {
                        request.fail(400, "Unknown category " + value);
                        return false;
                    }
                    document.addProperty("categ_Id", value);
                    document.addProperty("categ_Name", category.get("title").getAsString());
                }
                case "location" -> {
                    if (place(server, value) == null) {
                        request.fail(400, "Unknown place " + value);
                        return false;
                    }
                    document.addProperty("location", value);
                }
                default -> {
                }
            }
        }
        return true;
    }

    /** Sets a text of the document, or clears it when empty. */
    private static void text(JsonObject document, String key, String value) {
        if (value.isEmpty()) {
            document.remove(key);
        } else {
            document.addProperty(key, value);
        }
    }

    private static JsonObject configuration(StubServer server) {
        return server.data().getAsJsonObject("configuration");
    }

    private static JsonObject place(StubServer server, String id) {
        for (JsonObject place : StubServer.objects(configuration(server).getAsJsonArray("places"))) {
            if (place.get("id").getAsString().equals(id)) {
                return place;
            }
        }
        return null;
    }
}
