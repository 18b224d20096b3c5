/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): plain HTML pages under `pages/...`, as the
 * app's web views load them. `pages/article-{documentId}`: the web page of an article document (its title, author
 * and description), for the documents whose `webViewUrl` names it. `pages/{name}` for each web page the
 * configuration names by URL (`termsURL`, `privacyURL`, `cguaURL`, `contactURL`, `partnersURL`...): a plain page
 * with its title and the setting that names it; a name the configuration doesn't use is not found.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class PageRoutes {
    private PageRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "pages/*")) {
            return false;
        }
        String name = request.parts[1];
        String setting = setting(server, name);
        if (setting != null) {
            page(request, 200, TITLES.getOrDefault(name, name), "<p>The page of the app's " + escape(setting) + ".</p>");
            return true;
        }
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

    /** The titles of the configuration's pages, by their name in the URL. */
    private static final Map<String, String> TITLES = Map.of("terms", "Terms of use", "privacy", "Privacy policy",
            "cgua", "Terms of sale", "contact", "Contact us", "partners", "Our partners", "password",
            "Forgotten password", "good-practices", "Good practices");

    /** The configuration's setting whose URL is this page (e.g. `termsURL` for `pages/terms`), or null. */
    private static String setting(StubServer server, String name) {
        for (Map.Entry<String, JsonElement> entry : server.data().getAsJsonObject("configuration").entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsString().equals("{base}pages/" + name)) {
                return entry.getKey();
            }
        }
        return null;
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
