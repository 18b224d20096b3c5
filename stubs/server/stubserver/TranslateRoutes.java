/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): translation. `POST translate/{locale}` with
 * the form field `text` answers {"result": ...}: the text it was sent, marked as translated into that locale by the
 * stand-in (no translation service is at hand here).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

final class TranslateRoutes {
    private TranslateRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("POST", "translate/*")) {
            return false;
        }
        String text = request.form("text");
        if (text == null) {
            request.fail(400, "No text to translate");
            return true;
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", "[" + request.parts[1] + "] " + text);
        request.send(200, result);
        return true;
    }
}
