/*
 * Stand-in for the third-party HTTP services the app reads, which can't be had here: YouTube's data API
 * (/youtube/v3/videos?id=&part=snippet) and get_video_info (/get_video_info?video_id=), Vimeo's player config
 * (/video/{id}/config) and Google suggest's toolbar XML (/complete/search?q=). It answers from its own small store
 * of videos and a word list (seed.json); unknown ids answer as the real services do.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpServices {

    private static final Pattern VIMEO_CONFIG = Pattern.compile("/video/(\\w+)/config");

    private final HttpServer server;
    private final JsonObject videos;
    private final JsonArray words;

    public HttpServices(int port) throws IOException {
        JsonObject seed = Backend.seed();
        videos = seed.getAsJsonObject("videos");
        words = seed.getAsJsonArray("suggestWords");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher vimeo = VIMEO_CONFIG.matcher(path);
        if (path.equals("/youtube/v3/videos")) {
            // The whole id value is looked up as a single key, whereas the real YouTube Data API
            // takes a comma-separated list of ids; any key or part parameter is ignored here,
            // while the real API rejects a request that lacks them.
            send(exchange, 200, "application/json", youTubeVideos(query.get("id")));
        } else if (path.equals("/get_video_info")) {
            send(exchange, 200, "application/x-www-form-urlencoded", videoInfo(query.get("video_id")));
        } else if (vimeo.matches()) {
            JsonObject video = video(vimeo.group(1));
            if (video == null) {
                send(exchange, 404, "application/json", "{\"message\":\"Sorry, we couldn't find that page\"}");
            } else {
                send(exchange, 200, "application/json", vimeoConfig(vimeo.group(1), video));
            }
        } else if (path.equals("/complete/search")) {
            send(exchange, 200, "text/xml; charset=UTF-8", suggestions(query.get("q")));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private JsonObject video(String id) {
        JsonElement video = id == null ? null : videos.get(id);
        return video == null ? null : video.getAsJsonObject();
    }

    private String youTubeVideos(String id) {
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "youtube#videoListResponse");
        JsonArray items = new JsonArray();
        JsonObject video = video(id);
        if (video != null) {
            JsonObject snippet = new JsonObject();
            snippet.add("title", video.get("title"));
            snippet.add("description", video.get("description"));
            snippet.add("channelTitle", video.get("channel"));
            snippet.add("publishedAt", video.get("publishedAt"));
            JsonObject thumbnails = new JsonObject();
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", "https://i.ytimg.example/vi/" + id + "/hqdefault.jpg");
            thumbnail.addProperty("width", 480);
            thumbnail.addProperty("height", 360);
            thumbnails.add("high", thumbnail);
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        reply.add("items", items);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", items.size());
        reply.add("pageInfo", pageInfo);
        return reply.toString();
    }

    private String videoInfo(String id) {
        JsonObject video = video(id);
        if (video == null) {
            return "status=fail&errorcode=100&reason=" + encode("Video unavailable");
        }
        String stream = "url=" + encode(video.get("stream").getAsString()) + "&itag=18&type=" + encode("video/mp4");
        return "status=ok&video_id=" + encode(id) + "&title=" + encode(video.get("title").getAsString())
                + "&length_seconds=" + video.get("duration").getAsInt()
                + "&url_encoded_fmt_stream_map=" + encode(stream);
    }

    private String vimeoConfig(String id, JsonObject video) {
        JsonArray progressive = new JsonArray();
        int[] heights = {360, 540, 720};
        for (int height : heights) {
            JsonObject file = new JsonObject();
            file.addProperty("url", video.get("stream").getAsString() + "?h=" + height);
            file.addProperty("quality", height + "p");
            file.addProperty("height", height);
            file.addProperty("width", height * 16 / 9);
            file.addProperty("mime", "video/mp4");
            progressive.add(file);
        }
        JsonObject files = new JsonObject();
        files.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", files);
        JsonObject thumbs = new JsonObject();
        thumbs.addProperty("640", "https://i.vimeocdn.example/video/" + id + "_640.jpg");
        JsonObject details = new JsonObject();
        details.addProperty("id", id);
        details.add("title", video.get("title"));
        details.add("duration", video.get("duration"));
        details.add("thumbs", thumbs);
        JsonObject config = new JsonObject();
        config.add("request", request);
        config.add("video", details);
        return config.toString();
    }

    private String suggestions(String text) {
        String prefix = text == null ? "" : text.toLowerCase(Locale.ROOT);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        int count = 0;
        for (JsonElement word : words) {
            String value = word.getAsString();
            if (count < 10 && value.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                xml.append("<CompleteSuggestion><suggestion data=\"").append(value.replace("&", "&amp;")
                        .replace("\"", "&quot;").replace("<", "&lt;")).append("\"/></CompleteSuggestion>");
                count++;
            }
        }
        return xml.append("</toplevel>").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return values;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
