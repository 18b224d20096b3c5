/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): contests. `PATCH lists/{contestId}` with
 * AddDocument=<docId> by a signed-in user, for a document of their own: the document joins the contest's
 * submissions (`items`) and names its contest (`contest`). And the order of a contest's submissions for
 * `GET documents/{id}?order=` (see DocumentRoutes): RECENT (the viewer's own first, then the supported ones, then
 * the others, newest first in each), POPULAR (most votes first) and WINNER (once the contest has ended, those with
 * votes, most votes first); votes tie in the order of submission. Only the submissions the viewer may see.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ContestRoutes {
    private ContestRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        String documentId = request.form("AddDocument");
        if (!request.is("PATCH", "lists/*") || documentId == null) {
            return false;
        }
        JsonObject contest = server.document(request.parts[1]);
        if (contest == null || !"CONTEST".equals(contest.get("type").getAsString())) {
            return false;
        }
        String viewer = request.userId();
        JsonObject document = server.document(documentId);
        if (viewer == null) {
            request.fail(401, "Not signed in");
        } else if (document == null) {
            request.fail(404, "Document not found: " + documentId);
        } else if (!document.get("user").getAsString().equals(viewer)) {
            request.fail(403, "Not the author of " + documentId);
        } else {
            if (!contest.has("items")) {
                contest.add("items", new JsonArray());
            }
            if (!StubServer.contains(contest.getAsJsonArray("items"), documentId)) {
                contest.getAsJsonArray("items").add(documentId);
            }
            document.addProperty("contest", contest.get("id").getAsString());
            request.send(204, new byte[0], "application/json");
        }
        return true;
    }

    /** The contest's submissions that the viewer may see, in the order asked. */
    static List<JsonObject> ranked(StubServer server, JsonObject contest, List<JsonObject> items, String order, String viewer) {
        List<JsonObject> submissions = new ArrayList<>(items);
        submissions.removeIf(item -> !server.visible(item, viewer));
        Comparator<JsonObject> votes = Comparator.comparingInt((JsonObject item) -> DocumentRoutes.count(item, "votedBy")).reversed();
        if ("RECENT".equals(order)) {
            submissions.sort(Comparator.comparingInt((JsonObject item) -> item.get("user").getAsString().equals(viewer) ? 0
                    : item.has("support") && item.get("support").getAsBoolean() ? 1 : 2)
                    .thenComparing(Comparator.comparing((JsonObject item) -> item.get("dateTimeInserted").getAsString()).reversed()));
        } else if ("POPULAR".equals(order)) {
            submissions.sort(votes);
        } else if ("WINNER".equals(order)) {
            boolean ended = contest.has("dateTimeEnd")
                    && contest.get("dateTimeEnd").getAsString().compareTo(StubServer.date(System.currentTimeMillis())) < 0;
            submissions.removeIf(item -> !ended || DocumentRoutes.count(item, "votedBy") == 0);
            submissions.sort(votes);
        }
        return submissions;
    }
}
