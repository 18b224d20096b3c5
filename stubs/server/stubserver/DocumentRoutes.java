/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): documents. `GET documents/{id}` (a list or
 * contest with a page of its documents: `lastid`, `take`, `order` (see ContestRoutes)) and `PATCH documents/{id}` (AddView, AddShare,
 * AddLike, AddVote, AddTime), which answers the updated document. A document opened from a search (`searchid`)
 * names its neighbours there (see SearchRoutes). A document comes with its number of comments and its top three.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class DocumentRoutes {
    private DocumentRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "documents/*") && !request.is("PATCH", "documents/*")) {
            return false;
        }
        String viewer = request.userId();
        JsonObject document = server.document(request.parts[1]);
        if (document == null || !server.visible(document, viewer)) {
            request.fail(404, "Document not found");
            return true;
        }
        if (request.method.equals("PATCH")) {
            if (!patch(server, request, document, viewer)) {
                return true;
            }
        }
        JsonObject view = server.documentView(document, viewer, childs(server, request, document));
        SearchRoutes.neighbours(server, request, view);
        topComments(server, view);
        request.send(200, view);
        return true;
    }

    /** A page of the documents of a list or contest, in the order asked. */
    private static List<JsonObject> childs(StubServer server, Request request, JsonObject document) {
        List<JsonObject> items = server.items(document);
        if ("CONTEST".equals(document.get("type").getAsString())) {
            items = ContestRoutes.ranked(server, document, items, request.query("order"), request.userId());
        }
        return StubServer.page(items, request.query("lastid"), request.intQuery("take", 20));
    }

    /** The number of comments on the document (`commentaryNumber`) and its top three (`commentaries`): most liked first, then newest. */
    private static void topComments(StubServer server, JsonObject view) {
        String id = view.get("id").getAsString();
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : StubServer.objects(server.array("comments"))) {
            if (comment.get("documentId").getAsString().equals(id)) {
                comments.add(comment);
            }
        }
        view.addProperty("commentaryNumber", comments.size());
        JsonArray top = new JsonArray();
        comments.stream().filter(comment -> !comment.has("parentId"))
                .sorted(Comparator.comparingInt((JsonObject comment) -> count(comment, "likes"))
                        .thenComparing(comment -> comment.get("posted").getAsString()).reversed())
                .limit(3).forEach(comment -> top.add(commentView(server, comment)));
        view.add("commentaries", top);
    }

    /** A comment as the app reads it: its author as {id, displayName}, `childrenCount` counted from the replies. */
    static JsonObject commentView(StubServer server, JsonObject comment) {
        JsonObject view = comment.deepCopy();
        JsonObject user = server.user(comment.get("author").getAsString());
        JsonObject author = new JsonObject();
        author.addProperty("id", comment.get("author").getAsString());
        author.addProperty("displayName", SearchRoutes.text(user, "displayName", ""));
        view.add("author", author);
        int replies = 0;
        for (JsonObject other : StubServer.objects(server.array("comments"))) {
            if (other.has("parentId") && other.get("parentId").getAsString().equals(comment.get("id").getAsString())) {
                replies++;
            }
        }
        view.addProperty("childrenCount", replies);
        return view;
    }

    static int count(JsonObject item, String key) {
        return item.has(key) ? item.getAsJsonArray(key).size() : 0;
    }

    /** Applies the form's action; false when it has answered an error itself. */
    private static boolean patch(StubServer server, Request request, JsonObject document, String viewer) throws IOException {
        String author = document.get("user").getAsString();
        if (request.form("AddView") != null) {
            add(document, "nbViews", 1);
        } else if (request.form("AddShare") != null) {
            add(document, "nbShares", 1);
        } else if (request.form("AddTime") != null) {
            add(document, "timeWatched", Integer.parseInt(request.form("AddTime")));
        } else if (viewer == null) {
            request.fail(401, "Not signed in");
            return false;
        } else if (request.form("AddLike") != null) {
            boolean like = Integer.parseInt(request.form("AddLike")) > 0;
            if (like && !StubServer.contains(document.getAsJsonArray("likedBy"), viewer)) {
                server.notify(author, "LIKE", viewer, document.get("id").getAsString(), null);
            }
            StubServer.toggle(document, "likedBy", viewer, like);
            document.addProperty("nbLikes", count(document, "likedBy"));
        } else if (request.form("AddVote") != null) {
            StubServer.toggle(document, "votedBy", viewer, Integer.parseInt(request.form("AddVote")) > 0);
            document.addProperty("nbVotes", count(document, "votedBy"));
        } else {
            request.fail(400, "Unknown action");
            return false;
        }
        return true;
    }

    private static void add(JsonObject document, String key, int amount) {
        document.addProperty(key, (document.has(key) ? document.get(key).getAsInt() : 0) + amount);
    }
}
