/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): premium documents' products and the
 * receipts of their purchases. `GET documents/{id}/product`: the product (features, offers with their store
 * product ids, links, legal text) of the seed's `products` that names the document; `POST profile/receipt`
 * (form Token, Sku, signed in): stores the receipt of a purchase of one of the products' offers and marks the
 * user subscribed. `GET images/features/{id}`: the features' pictures, plain placeholders.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class PremiumRoutes {
    private PremiumRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (request.is("GET", "documents/*/product")) {
            JsonObject product = product(server, request.parts[1]);
            if (server.document(request.parts[1]) == null || product == null) {
                request.fail(404, "No product for this document");
            } else {
                JsonObject view = product.deepCopy();
                view.remove("id");
                view.remove("documents");
                JsonObject answer = new JsonObject();
                answer.add("product", view);
                request.send(200, answer);
            }
            return true;
        } else if (request.is("POST", "profile/receipt")) {
            JsonObject user = request.user();
            String token = request.form("Token");
            String sku = request.form("Sku");
            if (user == null) {
                request.fail(401, "Not signed in");
            } else if (token == null || sku == null) {
                request.fail(400, "Token and Sku are required");
            } else if (!offered(server, sku)) {
                request.fail(400, "Unknown product " + sku);
            } else {
                JsonObject receipt = new JsonObject();
                receipt.addProperty("id", server.newId("r"));
                receipt.addProperty("user", user.get("id").getAsString());
                receipt.addProperty("token", token);
                receipt.addProperty("sku", sku);
                receipt.addProperty("date", StubServer.date(System.currentTimeMillis()));
                server.array("receipts").add(receipt);
                user.addProperty("subscribed", true);
                request.send(200, receipt);
            }
            return true;
        } else if (request.is("GET", "images/features/*")) {
            int width = Math.min(request.intQuery("width", 96), 1440);
            request.send(200, MediaRoutes.placeholder(request.parts[2], width, width), "image/png");
            return true;
        }
        return false;
    }

    /** The product that names the document, or null. */
    private static JsonObject product(StubServer server, String documentId) {
        for (JsonObject product : StubServer.objects(server.array("products"))) {
            if (StubServer.contains(product.getAsJsonArray("documents"), documentId)) {
                return product;
            }
        }
        return null;
    }

    /** True when an offer of a product is sold under that store product id. */
    private static boolean offered(StubServer server, String sku) {
        for (JsonObject product : StubServer.objects(server.array("products"))) {
            for (JsonElement offer : product.getAsJsonArray("offers")) {
                JsonElement id = offer.getAsJsonObject().get("android_product_id");
                if (id != null && id.getAsString().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }
}
