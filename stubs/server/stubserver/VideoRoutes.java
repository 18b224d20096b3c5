/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the videos. `GET media/{name}.mp4` serves
 * the one small video file kept in stubs/server/media (twenty seconds of one colour, H.264, fragmented MP4, no
 * sound) under any name (the documents' video, the onboarding's), with byte ranges (`Range: bytes=a-b`, answered
 * 206) for a player that seeks in it; `GET media/{name}.m3u8` is an HLS media playlist of that file as its one
 * segment, as the app plays a document's video through HLS.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class VideoRoutes {
    private VideoRoutes() {
    }

    static final Path VIDEO = Path.of("stubs/server/media/video.mp4");
    /** The length of the video file, in seconds. */
    static final double SECONDS = 20.0;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    static boolean route(StubServer server, Request request) throws IOException {
        if (!request.is("GET", "media/*")) {
            return false;
        }
        String name = request.parts[1];
        if (name.endsWith(".m3u8")) {
            String playlist = "#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:"
                    + (int) Math.ceil(SECONDS) + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + SECONDS + ",\n"
                    + name.replace(".m3u8", ".mp4") + "\n#EXT-X-ENDLIST\n";
            request.send(200, playlist.getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
            return true;
        }
        if (!name.endsWith(".mp4")) {
            request.fail(404, "No media " + name);
            return true;
        }
        byte[] video = Files.readAllBytes(VIDEO);
        request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = request.exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher == null || !matcher.matches()) {
            request.send(200, video, "video/mp4");
            return true;
        }
        int from = Integer.parseInt(matcher.group(1));
        int to = matcher.group(2).isEmpty() ? video.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), video.length - 1);
        if (from > to) {
            request.exchange.getResponseHeaders().set("Content-Range", "bytes */" + video.length);
            request.send(416, new byte[0], "video/mp4");
            return true;
        }
        request.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
        request.send(206, Arrays.copyOfRange(video, from, to + 1), "video/mp4");
        return true;
    }
}
