/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): signing in and signing up.
 * - `POST login`: a sign-in provider's token (FBToken, GoogleToken or AppleToken, as the provider stand-ins of
 *   stubs/sdk hand them out: the user's account id at that provider, under the user's `accounts`) is exchanged
 *   for the user's api key, `{"apiKey"}`; the consent flags posted with it (Cgu, Newsletter, NewsletterPartner)
 *   are stored on the user. An unknown token gets 401.
 * - `session/SignIn` and `session/SignUp` (the configuration's loginURL and subscribeURL): the e-mail login and
 *   sign-up pages that the app shows in its WebView. GET answers the form; a good POST answers a page that
 *   hands the api key to the app through its JavaScript bridge, `Android.showApiKey(key)`; sign-up first
 *   creates the user. Wrong credentials (or an e-mail already taken) answer the form again, saying so.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class LoginRoutes {
    private LoginRoutes() {
    }

    /** The token fields of POST login, with the provider each names. */
    private static final Map<String, String> PROVIDERS = Map.of("FBToken", "facebook", "GoogleToken", "google", "AppleToken", "apple");

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("POST", "login")) {
            login(server, request);
        } else if (request.is("GET", "session/SignIn") || request.is("GET", "session/SignUp")) {
            page(request, form(request.parts[1], null));
        } else if (request.is("POST", "session/SignIn")) {
            JsonObject user = byField(server, "email", request.form("Email"));
            if (user == null || !user.has("password") || !user.get("password").getAsString().equals(request.form("Password"))) {
                page(request, form("SignIn", "Wrong e-mail or password."));
            } else {
                page(request, signedIn(server, user));
            }
        } else if (request.is("POST", "session/SignUp")) {
            signUp(server, request);
        } else {
            return false;
        }
        return true;
    }

    private static void login(StubServer server, Request request) throws IOException {
        JsonObject user = null;
        for (Map.Entry<String, String> provider : PROVIDERS.entrySet()) {
            String token = request.form(provider.getKey());
            if (token != null) {
                user = byAccount(server, provider.getValue(), token);
            }
        }
        if (user == null) {
            request.fail(401, "Unknown account");
            return;
        }
        for (String flag : new String[] {"Cgu", "Newsletter", "NewsletterPartner"}) {
            if (request.form(flag) != null) {
                user.addProperty(flag.substring(0, 1).toLowerCase() + flag.substring(1), Boolean.parseBoolean(request.form(flag)));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("apiKey", apiKey(server, user));
        request.send(200, body);
    }

    private static void signUp(StubServer server, Request request) throws IOException {
        String email = request.form("Email");
        String password = request.form("Password");
        String firstName = request.form("FirstName");
        if (email == null || password == null || firstName == null) {
            page(request, form("SignUp", "Please fill in your first name, e-mail and password."));
            return;
        }
        if (byField(server, "email", email) != null) {
            page(request, form("SignUp", "An account already uses this e-mail."));
            return;
        }
        String lastName = request.form("LastName") == null ? "" : request.form("LastName");
        JsonObject user = new JsonObject();
        user.addProperty("id", server.newId("u"));
        user.addProperty("name", firstName.toLowerCase());
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.addProperty("displayName", (firstName + " " + lastName).trim());
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("nbMedias", 0);
        user.addProperty("subscribed", false);
        user.add("followers", new JsonArray());
        server.array("users").add(user);
        page(request, signedIn(server, user));
    }

    /** The user's api key, made at its first sign-in. */
    private static String apiKey(StubServer server, JsonObject user) {
        String id = user.get("id").getAsString();
        JsonObject keys = server.data().getAsJsonObject("apiKeys");
        for (Map.Entry<String, JsonElement> key : keys.entrySet()) {
            if (key.getValue().getAsString().equals(id)) {
                return key.getKey();
            }
        }
        String key = "key-" + id;
        keys.addProperty(key, id);
        return key;
    }

    private static JsonObject byField(StubServer server, String field, String value) {
        for (JsonElement user : server.array("users")) {
            JsonObject item = user.getAsJsonObject();
            if (value != null && item.has(field) && item.get(field).getAsString().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject byAccount(StubServer server, String provider, String accountId) {
        for (JsonElement user : server.array("users")) {
            JsonObject accounts = user.getAsJsonObject().getAsJsonObject("accounts");
            if (accounts != null && accounts.has(provider) && accounts.get(provider).getAsString().equals(accountId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The form of the login ("SignIn") or sign-up ("SignUp") page, with an error line when one is given. */
    private static String form(String kind, String error) {
        boolean signUp = kind.equals("SignUp");
        StringBuilder html = new StringBuilder("<h1>").append(signUp ? "Sign up" : "Sign in").append("</h1>\n");
        if (error != null) {
            html.append("<p class=\"error\">").append(error).append("</p>\n");
        }
        html.append("<form method=\"post\" action=\"").append(kind).append("\">\n");
        if (signUp) {
            html.append("<input name=\"FirstName\" placeholder=\"First name\">\n<input name=\"LastName\" placeholder=\"Last name\">\n");
        }
        html.append("<input name=\"Email\" type=\"email\" placeholder=\"E-mail\">\n")
                .append("<input name=\"Password\" type=\"password\" placeholder=\"Password\">\n")
                .append("<button type=\"submit\">").append(signUp ? "Create my account" : "Sign in").append("</button>\n</form>\n");
        return html.toString();
    }

    /** The page a good post answers: it hands the api key to the app. */
    private static String signedIn(StubServer server, JsonObject user) {
        return "<p>Welcome " + user.get("displayName").getAsString() + "</p>\n"
                + "<script>Android.showApiKey(\"" + apiKey(server, user) + "\");</script>\n";
    }

    private static void page(Request request, String body) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "</body></html>\n";
        request.send(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
