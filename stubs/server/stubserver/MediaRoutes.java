/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the images at the configuration's image
 * base URLs (`images/documents/{id}`, `images/users/{id}`) and the badges' (`images/badges/{id}`), each a plain
 * placeholder drawn here, one solid colour per item, at the width asked, or the item's uploaded picture; a list
 * with a cover shows its cover document's image.
 */
package stubserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class MediaRoutes {
    private MediaRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "images/documents/*") || request.is("GET", "images/users/*") || request.is("GET", "images/badges/*")) {
            // A user or document given a picture by an upload shows it (see UploadRoutes)
            JsonObject owner = request.parts[1].equals("badges") ? null : server.find(request.parts[1], request.parts[2]);
            if (owner != null && owner.has("upload") && UploadRoutes.send(server, request, owner.get("upload").getAsString())) {
                return true;
            }
            int width = Math.min(request.intQuery("width", 360), 1440);
            JsonObject list = request.parts[1].equals("documents") ? server.document(request.parts[2]) : null;
            String id = list != null && list.has("cover") ? list.get("cover").getAsString() : request.parts[2];
            request.send(200, placeholder(id, width, width * 2 / 3), "image/png");
            return true;
        }
        return false;
    }

    /** A PNG of one solid colour that the id picks. */
    static byte[] placeholder(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
