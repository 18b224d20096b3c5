/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): plain HTML pages under `pages/...`, as the
 * app's web views load them. `pages/article-{documentId}`: the web page of an article document (its title, author
 * and description), for the documents whose `webViewUrl` names it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class PageRoutes {
    private PageRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "pages/*")) {
            return false;
        }
        String name = request.parts[1];
        JsonObject document = name.startsWith("article-") ? server.document(name.substring("article-".length())) : null;
        if (document == null || !server.visible(document, request.userId())) {
            page(request, 404, "Not found", "<p>No page " + escape(name) + ".</p>");
            return true;
        }
        JsonObject author = server.user(document.get("user").getAsString());
        page(request, 200, SearchRoutes.text(document, "title", ""),
                "<p>By " + escape(SearchRoutes.text(author, "displayName", "")) + "</p>\n<p>"
                        + escape(SearchRoutes.text(document, "description", "")) + "</p>");
        return true;
    }

    static void page(Request request, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n"
                + "<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
        request.send(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
