/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): file uploads, for any use (an avatar, a
 * document's media). `POST upload/{kind}` (the configuration's `uploadURL` is `upload/std`), multipart, by a
 * signed-in user: stores the part named `file` (its bytes, type and file name) under `uploads` and answers
 * `{id, name, url}`; the app then hands `name` on to the item it belongs to. `GET uploads/{name}` serves a stored
 * file. An item whose internal key `upload` names a stored file shows it as its picture (see MediaRoutes).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

final class UploadRoutes {
    private UploadRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("POST", "upload/*")) {
            upload(server, request);
            return true;
        } else if (request.is("GET", "uploads/*")) {
            if (!send(server, request, request.parts[1])) {
                request.fail(404, "File not found");
            }
            return true;
        }
        return false;
    }

    private static void upload(StubServer server, Request request) throws IOException {
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (request.userId() == null) {
            request.fail(401, "Not signed in");
            return;
        } else if (type == null || !type.startsWith("multipart/form-data") || boundaryAt < 0) {
            request.fail(400, "A multipart form is expected");
            return;
        }
        JsonObject file = filePart(request.body, type.substring(boundaryAt + 9).replace("\"", ""));
        if (file == null) {
            request.fail(400, "The form has no part named file");
            return;
        }
        String id = server.newId("up");
        String name = id + "_" + file.get("fileName").getAsString().replaceAll("[^A-Za-z0-9._-]", "_");
        file.addProperty("id", id);
        file.addProperty("name", name);
        file.addProperty("user", request.userId());
        server.array("uploads").add(file);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("name", name);
        answer.addProperty("url", "{base}uploads/" + name);
        request.send(200, answer);
    }

    /** The part named `file` of a multipart body: {fileName, type, size, data (Base64)}, or null. */
    private static JsonObject filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next);
                JsonObject file = new JsonObject();
                file.addProperty("fileName", header(headers, "filename=\"", "\"", "file"));
                file.addProperty("type", header(headers, "Content-Type: ", "\r\n", "application/octet-stream"));
                file.addProperty("size", data.length);
                file.addProperty("data", Base64.getEncoder().encodeToString(data));
                return file;
            }
            start = next + 2;
        }
        return null;
    }

    private static String header(String headers, String prefix, String end, String fallback) {
        int at = headers.indexOf(prefix);
        if (at < 0) {
            return fallback;
        }
        int stop = headers.indexOf(end, at + prefix.length());
        return headers.substring(at + prefix.length(), stop < 0 ? headers.length() : stop).trim();
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        for (int i = Math.max(from, 0); i <= data.length - wanted.length; i++) {
            int j = 0;
            while (j < wanted.length && data[i + j] == wanted[j]) {
                j++;
            }
            if (j == wanted.length) {
                return i;
            }
        }
        return -1;
    }

    /** Sends the stored upload of that name, if there is one; says whether it did. */
    static boolean send(StubServer server, Request request, String name) throws IOException {
        for (JsonElement item : server.array("uploads")) {
            JsonObject upload = item.getAsJsonObject();
            if (upload.get("name").getAsString().equals(name)) {
                request.send(200, Base64.getDecoder().decode(upload.get("data").getAsString()), upload.get("type").getAsString());
                return true;
            }
        }
        return false;
    }

    /** Is there a stored upload of that name? */
    static boolean exists(StubServer server, String name) {
        for (JsonElement item : server.array("uploads")) {
            if (item.getAsJsonObject().get("name").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
