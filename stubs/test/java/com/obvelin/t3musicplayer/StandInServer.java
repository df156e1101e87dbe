package com.obvelin.t3musicplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Host stand-in for every web service the app calls: one small HTTP server on loopback, on the
 * port of the app's server_url setting, answering from the catalogue data file
 * (stubs/test/resources/catalogue.json). Started by the tests and runs that need it.
 *
 * Endpoints: "/" (the own server's status page), "/updater" (start-up config),
 * "/redirect/NAME" (redirects to NAME on another host name of this machine),
 * "/files/NAME" (a catalogue file with its length) and "/stream/NAME" (the same without one);
 * the video API ("/youtube/v3/search", "playlistItems" and "videos", refusing the keys in
 * refusedKeys), the mobile pages ("/results", "/playlist") and "/complete/search" (suggestions);
 * the converters: the own server's "/convert", "/engine1/...", "/engine2/...", "/engine3/fetch"
 * (whose link, as that engine's answers do, carries no port: the media are also served on port 80
 * where this machine allows it), each failing while named in failingEngines; the watch page
 * "/watch?v=ID" that the extractor reads; "/media/ID.mp3|m4a|mp4", a real MP3 or MP4 stream;
 * "/thumb/ID.jpg", a thumbnail in a colour of its own;
 * the lyrics search "/search/TITLE" and lyrics pages "/lyrics/NAME", the feedback page and the
 * replacement app "/yt3dl.apk", a minimal APK that the build packs from
 * stubs/test/replacement/AndroidManifest.xml. While down is set the own server's pages answer 503.
 */
class StandInServer {
    private static StandInServer instance;

    final JSONObject catalogue;
    /** The form fields of the last POST, for the checks of what the app sent. */
    volatile Map<String, String> lastForm = new HashMap<>();
    /** The start-up config the updater answers; starts as the catalogue's. */
    volatile JSONObject updater;
    /** While set, the own server's status and feedback pages answer 503. */
    volatile boolean down;
    /** How long engine 1 reports its conversion as not ready yet, in milliseconds. */
    volatile long engine1Delay;
    private volatile long engine1Started;
    /** The converters that answer with an error: own, engine1, engine2, engine3, extractor. */
    final Set<String> failingEngines = new HashSet<>();
    /** The API keys the video API refuses; starts as the catalogue's list. */
    final Set<String> refusedKeys = new HashSet<>();
    private final int port;

    private StandInServer(int port) throws Exception {
        this.port = port;
        catalogue = new JSONObject(read(StandInServer.class.getResourceAsStream("/catalogue.json")));
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        try {
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            plain.setExecutor(Executors.newCachedThreadPool());
            plain.createContext("/", this::handle);
            plain.start();
        } catch (IOException portTaken) {
            System.err.println("stand-in server: port 80 not available, engine 3's links will not answer");
        }
    }

    /** Puts the start-up config and the refused keys back as the catalogue gives them. */
    void reset() throws Exception {
        updater = new JSONObject(catalogue.getJSONObject("updater").toString());
        refusedKeys.clear();
        failingEngines.clear();
        engine1Delay = 0;
        down = false;
        JSONArray refused = catalogue.getJSONArray("refusedKeys");
        for (int i = 0; i < refused.length(); i++) refusedKeys.add(refused.getString(i));
    }

    /** Starts the server once per process on the port of the given server_url. */
    static synchronized StandInServer start(String serverUrl) throws Exception {
        if (instance == null) {
            instance = new StandInServer(URI.create(serverUrl).getPort());
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        if ("POST".equals(exchange.getRequestMethod())) {
            form = parseForm(read(exchange.getRequestBody()));
            lastForm = form;
        }
        try {
            if (down && (path.equals("/") || path.equals("/feedback"))) {
                send(exchange, 503, "down", true);
            } else if (path.equals("/")) {
                send(exchange, 200, "OK", true);
            } else if (path.equals("/feedback")) {
                send(exchange, 200, "Thanks for your " + form.get("type") + " feedback", true);
            } else if (path.equals("/yt3dl.apk")) {
                send(exchange, 200, bytes(StandInServer.class.getResourceAsStream("/yt3dl.apk")), true);
            } else if (path.startsWith("/search/")) {
                String title = URLDecoder.decode(path.substring("/search/".length()), "UTF-8").trim().replaceAll("\\s+", " ");
                send(exchange, 200, "<div class=\"main-panel\"><ul>" + (catalogue.getJSONObject("lyrics").has(title)
                        ? "<li class=\"track\"><a href=\"/lyrics/" + title.replace(' ', '-') + "\">" + title + "</a></li>" : "")
                        + "</ul></div>", true);
            } else if (path.startsWith("/lyrics/")) {
                JSONArray lines = catalogue.getJSONObject("lyrics").getJSONArray(path.substring("/lyrics/".length()).replace('-', ' '));
                send(exchange, 200, "<div><p class=\"mxm-lyrics__content\">" + lines.getString(0)
                        + "</p><p class=\"mxm-lyrics__content\">" + lines.getString(1) + "</p></div>", true);
            } else if (path.equals("/updater")) {
                JSONObject config = new JSONObject(updater.toString());
                if (config.has("str_lithotriptor")) {
                    config.put("str_lithotriptor", "http://localhost:" + port + "/" + config.getString("str_lithotriptor"));
                }
                send(exchange, 200, config.toString(), true);
            } else if (path.startsWith("/youtube/v3/")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                if (refusedKeys.contains(query.get("key"))) {
                    send(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"key refused\"}}", true);
                } else {
                    send(exchange, 200, api(path.substring("/youtube/v3/".length()), query).toString(), true);
                }
            } else if (path.equals("/results") || path.equals("/playlist")) {
                send(exchange, 200, mobilePage(parseForm(exchange.getRequestURI().getRawQuery())), true);
            } else if (path.equals("/complete/search")) {
                String q = parseForm(exchange.getRequestURI().getRawQuery()).get("q");
                JSONArray suggestions = new JSONArray();
                for (JSONArray video : videos(q, null)) {
                    if (suggestions.length() < 5) suggestions.put(video.getString(1).toLowerCase());
                }
                send(exchange, 200, new JSONArray().put(q).put(suggestions).toString(), true);
            } else if (path.startsWith("/thumb/")) {
                send(exchange, 200, thumb(path.substring("/thumb/".length(), path.lastIndexOf('.'))), true);
            } else if (path.startsWith("/media/")) {
                String name = path.substring("/media/".length());
                send(exchange, 200, name.endsWith(".mp4") ? mp4() : mp3(), true);
            } else if (path.equals("/watch")) {
                String id = parseForm(exchange.getRequestURI().getRawQuery()).get("v");
                String media = "http://localhost:" + port + "/media/" + id;
                send(exchange, 200, failingEngines.contains("extractor") ? "<html><title>gone</title></html>"
                        : "<html><title>" + id + "</title><a class=\"stream\" data-itag=\"140\" href=\"" + media
                        + ".m4a\">audio</a><a class=\"stream\" data-itag=\"18\" href=\"" + media + ".mp4\">360p</a></html>", true);
            } else if (path.equals("/convert")) {
                String id = form.get("id");
                String media = "http://localhost:" + port + "/media/" + id;
                if (failingEngines.contains("own")) {
                    send(exchange, 200, "{\"e\":1}", true);
                } else if ("2".equals(form.get("t"))) {
                    send(exchange, 200, new JSONObject().put("360p", media + ".mp4").put("720p", media + ".mp4").toString(), true);
                } else {
                    send(exchange, 200, new JSONObject().put("e", 0).put("l", media + ".mp3").toString(), true);
                }
            } else if (path.startsWith("/engine") && failingEngines.contains(path.substring(1, 8))) {
                send(exchange, 500, "", true);
            } else if (path.equals("/engine1/")) {
                send(exchange, 200, "<form><input type=\"hidden\" name=\"a\" value=\"12\"><input type=\"hidden\" name=\"b\" value=\"30\"></form>", true);
            } else if (path.equals("/engine1/convert")) {
                boolean ok = "42".equals(form.get("9di2n3")) && "mp3".equals(form.get("format"));
                send(exchange, 200, ok ? "{\"key\":\"k1\",\"hash\":\"h1\",\"client_id\":\"c1\",\"server\":\"s1\"}" : "{}", true);
            } else if (path.equals("/engine1/status")) {
                send(exchange, 200, System.currentTimeMillis() - engine1Started < engine1Delay ? "1" : "3", true);
            } else if (path.startsWith("/engine1/s1/")) {
                if (path.endsWith("/start")) engine1Started = System.currentTimeMillis();
                send(exchange, 200, path.endsWith("/download") ? mp3() : "started".getBytes(), true);
            } else if (path.equals("/engine2/api")) {
                String watch = exchange.getRequestURI().getRawQuery().substring("url=".length());
                send(exchange, 200, "<a href=\"download/" + watch.substring(watch.indexOf("v=") + 2) + ".mp3\">mp3</a>", true);
            } else if (path.startsWith("/engine2/download/")) {
                exchange.getResponseHeaders().add("Location",
                        "http://127.0.0.1:" + port + "/media/" + path.substring("/engine2/download/".length()));
                send(exchange, 302, "", true);
            } else if (path.equals("/engine3/fetch")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, new JSONObject().put("status", "converted").put("ready", "engine3key".equals(query.get("key")))
                        .put("url", "http://127.0.0.1/media/" + query.get("v") + ".mp3?engine=3").toString(), true);
            } else if (path.startsWith("/redirect/")) {
                exchange.getResponseHeaders().add("Location",
                        "http://127.0.0.1:" + port + "/files/" + path.substring("/redirect/".length()));
                send(exchange, 302, "", true);
            } else if (path.startsWith("/files/") || path.startsWith("/stream/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                JSONObject files = catalogue.getJSONObject("files");
                if (files.has(name)) {
                    send(exchange, 200, files.getString(name), path.startsWith("/files/"));
                } else {
                    send(exchange, 404, "", true);
                }
            } else {
                send(exchange, 404, "", true);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e), true);
        }
    }

    /** The catalogue's videos whose title holds the query, or that are in the list. */
    private List<JSONArray> videos(String query, String list) throws Exception {
        List<JSONArray> found = new ArrayList<>();
        JSONArray all = catalogue.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            JSONArray video = all.getJSONArray(i);
            if (list != null ? list.equals(video.getString(6))
                    : query != null && video.getString(1).toLowerCase().contains(query.toLowerCase())) {
                found.add(video);
            }
        }
        return found;
    }

    private JSONObject api(String method, Map<String, String> query) throws Exception {
        JSONArray items = new JSONArray();
        JSONObject answer = new JSONObject().put("items", items);
        if (method.equals("videos")) {
            for (String id : query.get("id").split(",")) {
                for (JSONArray video : videos("", null)) {
                    if (!video.getString(0).equals(id)) continue;
                    int seconds = video.getInt(2);
                    items.put(new JSONObject().put("id", id)
                            .put("contentDetails", new JSONObject().put("duration", "PT" + seconds / 60 + "M" + seconds % 60 + "S"))
                            .put("statistics", new JSONObject().put("viewCount", video.getString(3))
                                    .put("likeCount", video.getString(4)).put("dislikeCount", video.getString(5))));
                }
            }
            return answer;
        }
        boolean playlist = method.startsWith("playlistItems");
        List<JSONArray> found = videos(query.get("q"), playlist ? query.get("playlistId") : null);
        int size = Integer.parseInt(query.containsKey("maxResults") ? query.get("maxResults") : "20");
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        for (JSONArray video : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            String id = video.getString(0);
            JSONObject thumb = new JSONObject().put("url", "http://localhost:" + port + "/thumb/" + id + ".jpg");
            JSONObject snippet = new JSONObject().put("title", video.getString(1)).put("description", video.getString(1))
                    .put("publishedAt", "2020-01-02T03:04:05.000Z")
                    .put("thumbnails", new JSONObject().put("default", thumb).put("high", thumb));
            if (playlist) {
                snippet.put("resourceId", new JSONObject().put("videoId", id));
                items.put(new JSONObject().put("id", "item" + id).put("snippet", snippet));
            } else {
                items.put(new JSONObject().put("id", new JSONObject().put("videoId", id)).put("snippet", snippet));
            }
        }
        if (from + size < found.size()) answer.put("nextPageToken", String.valueOf(from + size));
        return answer;
    }

    /** The mobile results page: a table for each video, and a continuation link when more follow. */
    private String mobilePage(Map<String, String> query) throws Exception {
        List<JSONArray> found = videos(query.get("search_query"), query.get("list"));
        int from = query.containsKey("ctoken") ? Integer.parseInt(query.get("ctoken")) : 0;
        StringBuilder page = new StringBuilder("<html><body>");
        for (JSONArray video : found.subList(Math.min(from, found.size()), Math.min(from + 20, found.size()))) {
            String id = video.getString(0);
            page.append("<table><tbody><tr><td><a href=\"/watch?v=").append(id).append("\"><img src=\"//localhost:")
                    .append(port).append("/thumb/").append(id).append(".jpg\"></a></td><td><a href=\"/watch?v=").append(id)
                    .append("\">").append(video.getString(1)).append("</a><div>Channel</div><div>").append(video.getString(3))
                    .append(" views</div><div>").append(video.getInt(2) / 60).append(':')
                    .append(String.format("%02d", video.getInt(2) % 60)).append("</div></td></tr></tbody></table>");
        }
        if (from + 20 < found.size()) page.append("<a href=\"?ctoken=").append(from + 20).append("\">Next</a>");
        return page.append("</body></html>").toString();
    }

    /** One second of MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) carrying silence. */
    private static byte[] mp3() {
        byte[] frames = new byte[38 * 417];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
            frames[i + 3] = (byte) 0x64;
        }
        return frames;
    }

    /** A video's thumbnail: a small JPEG in one light, muted colour whose hue comes from the id. */
    private static byte[] thumb(String id) throws IOException {
        BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB((id.hashCode() * 37 & 0xFF) / 256f, 0.12f, 0.85f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 36; y++) image.setRGB(x, y, colour);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", file);
        return file.toByteArray();
    }

    /** A small MP4 file: its type box and a media data box. */
    private static byte[] mp4() throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[]{0, 0, 0, 24});
        file.write("ftypisom\0\0\2\0isommp41".getBytes("ISO-8859-1"));
        file.write(new byte[]{0, 0, 16, 8});
        file.write("mdat".getBytes("ISO-8859-1"));
        file.write(new byte[4096]);
        return file.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body, boolean withLength) throws IOException {
        send(exchange, status, body.getBytes("UTF-8"), withLength);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, boolean withLength) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : (withLength ? bytes.length : 0));
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : String.valueOf(body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), "UTF-8");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) body.write(buffer, 0, read);
        in.close();
        return body.toByteArray();
    }
}
