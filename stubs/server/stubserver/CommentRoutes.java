/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the comments on a document.
 * `GET commentary?DocumentId&LastId&Take` (the document's comments, newest first, each with its answers as
 * `children`, oldest first; with `ParentId`: that comment's answers), `POST commentary` (JSON `{documentId,
 * parentId?, content}`: the signed-in user comments, or answers a comment), `PUT commentary` (JSON `{documentId,
 * CommentaryId, content}`: the author edits it), `DELETE commentary?commentaryId` (the author deletes it, with its
 * answers), `POST commentary/like` (JSON `{commentaryId}`: puts the signed-in user in, or takes them out of, its
 * likes; answers the comment). A report on a comment (`POST feedback`, type COMMENTARY) is stored by ReactionRoutes.
 * Stored: comments `{id, documentId, author, content, posted, likes, parentId?}`.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CommentRoutes {
    private CommentRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "commentary")) {
            list(server, request);
        } else if (request.is("POST", "commentary") || request.is("PUT", "commentary")
                || request.is("DELETE", "commentary") || request.is("POST", "commentary/like")) {
            String viewer = request.userId();
            if (viewer == null) {
                request.fail(401, "Not signed in");
            } else if (request.is("POST", "commentary")) {
                post(server, request, viewer);
            } else if (request.is("POST", "commentary/like")) {
                like(server, request, viewer);
            } else {
                change(server, request, viewer);
            }
        } else {
            return false;
        }
        return true;
    }

    /** `GET commentary`: a page of the document's comments (or of a comment's answers). */
    private static void list(StubServer server, Request request) throws IOException {
        String documentId = request.query("DocumentId");
        String parentId = request.query("ParentId");
        if (documentId == null || server.document(documentId) == null) {
            request.fail(404, "Document not found");
            return;
        }
        List<JsonObject> comments = parentId == null ? roots(server, documentId) : answers(server, parentId);
        JsonArray page = new JsonArray();
        StubServer.page(comments, request.query("LastId"), request.intQuery("Take", 30))
                .forEach(comment -> page.add(view(server, comment)));
        request.send(200, page);
    }

    /** The document's comments that answer none, newest first. */
    private static List<JsonObject> roots(StubServer server, String documentId) {
        List<JsonObject> roots = new ArrayList<>();
        for (JsonObject comment : StubServer.objects(server.array("comments"))) {
            if (comment.get("documentId").getAsString().equals(documentId) && !comment.has("parentId")) {
                roots.add(comment);
            }
        }
        roots.sort(Comparator.comparing((JsonObject comment) -> comment.get("posted").getAsString()).reversed());
        return roots;
    }

    /** The answers to a comment, oldest first. */
    private static List<JsonObject> answers(StubServer server, String parentId) {
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject comment : StubServer.objects(server.array("comments"))) {
            if (comment.has("parentId") && comment.get("parentId").getAsString().equals(parentId)) {
                answers.add(comment);
            }
        }
        answers.sort(Comparator.comparing((JsonObject comment) -> comment.get("posted").getAsString()));
        return answers;
    }

    /** A comment as the app reads it (see DocumentRoutes.commentView), with its answers as `children`. */
    private static JsonObject view(StubServer server, JsonObject comment) {
        JsonObject view = DocumentRoutes.commentView(server, comment);
        JsonArray children = new JsonArray();
        answers(server, comment.get("id").getAsString()).forEach(answer -> children.add(DocumentRoutes.commentView(server, answer)));
        view.add("children", children);
        return view;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** `POST commentary`: a new comment, or an answer to one of the same document. */
    private static void post(StubServer server, Request request, String viewer) throws IOException {
        JsonObject body = request.json();
        String documentId = text(body, "documentId");
        String parentId = text(body, "parentId");
        String content = text(body, "content");
        JsonObject parent = parentId == null ? null : server.find("comments", parentId);
        if (documentId == null || server.document(documentId) == null) {
            request.fail(404, "Document not found");
        } else if (parentId != null && (parent == null || !parent.get("documentId").getAsString().equals(documentId))) {
            request.fail(404, "Comment not found");
        } else if (content == null || content.isBlank()) {
            request.fail(400, "Empty comment");
        } else {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", server.newId("k"));
            comment.addProperty("documentId", documentId);
            comment.addProperty("author", viewer);
            comment.addProperty("content", content);
            comment.addProperty("posted", StubServer.date(System.currentTimeMillis()));
            comment.add("likes", new JsonArray());
            if (parent != null) {
                // An answer to an answer goes under the comment that one answers
                comment.addProperty("parentId", parent.has("parentId") ? parent.get("parentId").getAsString() : parentId);
            }
            server.array("comments").add(comment);
            request.send(200, view(server, comment));
        }
    }

    /** `PUT commentary` (new content) and `DELETE commentary`: by the comment's author only. */
    private static void change(StubServer server, Request request, String viewer) throws IOException {
        JsonObject body = request.method.equals("PUT") ? request.json() : new JsonObject();
        String id = request.method.equals("PUT") ? text(body, "CommentaryId") : request.query("commentaryId");
        JsonObject comment = id == null ? null : server.find("comments", id);
        if (comment == null) {
            request.fail(404, "Comment not found");
        } else if (!comment.get("author").getAsString().equals(viewer)) {
            request.fail(403, "Not your comment");
        } else if (request.method.equals("DELETE")) {
            JsonArray comments = server.array("comments");
            for (JsonObject other : StubServer.objects(comments)) {
                if (other == comment || (other.has("parentId") && other.get("parentId").getAsString().equals(id))) {
                    comments.remove(other);
                }
            }
            request.send(200, new JsonObject());
        } else {
            String content = text(body, "content");
            if (content == null || content.isBlank()) {
                request.fail(400, "Empty comment");
                return;
            }
            comment.addProperty("content", content);
            request.send(200, view(server, comment));
        }
    }

    /** `POST commentary/like`: a toggle of the signed-in user's like. */
    private static void like(StubServer server, Request request, String viewer) throws IOException {
        String id = text(request.json(), "commentaryId");
        JsonObject comment = id == null ? null : server.find("comments", id);
        if (comment == null) {
            request.fail(404, "Comment not found");
            return;
        }
        StubServer.toggle(comment, "likes", viewer, !StubServer.contains(comment.getAsJsonArray("likes"), viewer));
        request.send(200, view(server, comment));
    }
}
