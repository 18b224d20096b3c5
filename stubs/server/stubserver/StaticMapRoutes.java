/*
 * Part of the stand-in for an outside service the app calls, the Mapbox Static Images API (not reachable here):
 * `mapbox/styles/v1/{owner}/{style}/static/[{marker}/]{lon},{lat},{zoom},{bearing},{pitch}/{width}x{height}[@2x]`
 * answers a plain placeholder PNG of one colour per place, at the size asked (at most 640 pixels a side).
 */
package stubserver;

import java.io.IOException;

final class StaticMapRoutes {
    private StaticMapRoutes() {
    }

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.method.equals("GET") || !request.path.startsWith("mapbox/styles/v1/") || !request.path.contains("/static/")) {
            return false;
        }
        String[] size = request.parts[request.parts.length - 1].replace("@2x", "").split("x");
        String position = request.parts[request.parts.length - 2];
        try {
            int width = Math.min(Integer.parseInt(size[0]), 640);
            int height = Math.min(Integer.parseInt(size[1]), 640);
            request.send(200, MediaRoutes.placeholder(position.split(",", 3)[0] + position.split(",", 3)[1], width, height), "image/png");
        } catch (RuntimeException e) {
            request.fail(422, "Malformed static map request");
        }
        return true;
    }
}
