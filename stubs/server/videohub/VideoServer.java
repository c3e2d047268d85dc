/*
 * Stand-in for the app's own server at http://videohub.example/api/, which can't be had here: see
 * README.md. It answers every call the app makes from stubs/server/videos.json and serves
 * stubs/server/video.mp4 for every video; likes, downloads and shares change with each call.
 * start() runs it once per JVM on a free loopback port and points http.proxyHost/http.proxyPort
 * at it, so the app's requests for its own host reach it with no line of the app changed.
 */
package videohub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoServer {

    public static final int PAGE_SIZE = 8;

    private static VideoServer running;
    private final JsonObject data;
    private final Map<String, Set<String>> likers = new HashMap<>();
    private volatile Integer failure;

    private VideoServer() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/videos.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        running = new VideoServer();
        server.createContext("/", running::handle);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Changes a field of the app's ad setting, as the server's owner would. */
    public static synchronized void setAdSetting(String field, int value) {
        running.data.getAsJsonArray("ads").get(0).getAsJsonObject().addProperty(field, value);
    }

    /** Until called with null, answers every call with this status, or drops it on 0 as a network error does. */
    public static synchronized void fail(Integer status) {
        running.failure = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Integer failure = this.failure;
        if (failure != null) {
            if (failure > 0) {
                exchange.sendResponseHeaders(failure, -1);
            }
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        byte[] body;
        synchronized (this) {
            body = answer(path, query, exchange);
        }
        if (body == null && path.matches("videos/\\d+\\.mp4")) {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            body = Files.readAllBytes(Paths.get("stubs/server/video.mp4"));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private byte[] answer(String path, Map<String, String> query, HttpExchange exchange) throws IOException {
        JsonElement result;
        switch (path) {
            case "categoryVideos.php":
            case "searchVideos.php":
                JsonObject params = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String term = params.get("search").getAsString().toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject video : videos()) {
                    String category = video.get("category").getAsString().toLowerCase();
                    boolean inCategory = term.equals("latest") || category.equals(term);
                    if (path.startsWith("category") ? inCategory : inCategory || category.contains(term)
                            || video.get("title").getAsString().toLowerCase().contains(term)) {
                        found.add(0, video);
                    }
                }
                result = new JsonObject();
                ((JsonObject) result).add("videos", page(found, params.get("page").getAsInt()));
                break;
            case "videos.php":
                List<JsonObject> from = new ArrayList<>();
                for (JsonObject video : videos()) {
                    if (video.get("id").getAsInt() >= Integer.parseInt(query.get("id"))) {
                        JsonObject copy = video.deepCopy();
                        copy.addProperty("liked", likers(video).contains(query.get("device-id")));
                        from.add(copy);
                    }
                }
                result = page(from, Integer.parseInt(query.get("page")));
                break;
            case "addLike.php":
            case "removeLike.php":
                JsonObject liked = video(query.get("id"));
                if (liked == null) {
                    return null;
                }
                Set<String> devices = likers(liked);
                boolean changed = path.startsWith("add") ? devices.add(query.get("device-id")) : devices.remove(query.get("device-id"));
                if (changed) {
                    liked.addProperty("likes", liked.get("likes").getAsInt() + (path.startsWith("add") ? 1 : -1));
                }
                result = count(liked, "likes");
                break;
            case "addDownloads.php":
            case "addShares.php":
                JsonObject counted = video(query.get("id"));
                if (counted == null) {
                    return null;
                }
                String field = path.startsWith("addDownloads") ? "downloads" : "shares";
                counted.addProperty(field, counted.get(field).getAsInt() + 1);
                result = count(counted, field);
                break;
            case "ads.php":
                result = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("ads")) {
                    if (ad.getAsJsonObject().get("app").getAsString().equals(query.get("app"))) {
                        ((JsonArray) result).add(ad);
                    }
                }
                break;
            default:
                return null;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        return new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
    }

    private List<JsonObject> videos() {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray("videos").forEach(video -> list.add(video.getAsJsonObject()));
        return list;
    }

    private JsonObject video(String id) {
        for (JsonObject video : videos()) {
            if (video.get("id").getAsString().equals(id)) {
                return video;
            }
        }
        return null;
    }

    private Set<String> likers(JsonObject video) {
        return likers.computeIfAbsent(video.get("id").getAsString(), id -> new HashSet<>());
    }

    /** The 1-based page of the list; a page past the end is empty. */
    private static JsonArray page(List<JsonObject> list, int page) {
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            result.add(list.get(i));
        }
        return result;
    }

    private static JsonArray count(JsonObject video, String field) {
        JsonObject count = new JsonObject();
        count.addProperty(field, video.get(field).getAsInt());
        JsonArray result = new JsonArray();
        result.add(count);
        return result;
    }
}
