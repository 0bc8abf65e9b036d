// Stand-in for the community theme server (Constants.THEME_URL, /api/v1/theme and /api/v1/download), in memory on
// 127.0.0.1: an upload {"content": "<Properties XML>"} is stored with an id, a download count and its upload time
// (malformed: 400); GET /api/v1/theme?order=newest|downloads|popular&page=N&pagesize=M answers one page as a JSON
// array of {"id", "content", "downloads", "uploaded"}; popular ranks downloads per hour of age; a download {"id"}
// is counted. Set Constants.THEME_URL = url() before the themes activity opens.
package hoststubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both handlers and the public add and theme methods are synchronized on this object and share one
 * themes list, where a theme's id is its position plus one, so theme(id) indexes it directly. A
 * listing sorts a copy and returns entries page*size up to (page+1)*size; ties fall back to the
 * newest upload and then the higher id. Popular divides downloads by age in hours plus two, so 10
 * downloads uploaded 3 hours ago score 2.
 */
public class ThemeServerStandIn {
    private final HttpServer server;
    private final List<JSONObject> themes = new ArrayList<>();

    public ThemeServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/theme", this::handleTheme);
        server.createContext("/api/v1/download", this::handleDownload);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a theme as an upload would, with a download count and an upload time; returns its id. */
    public synchronized int add(String contentXml, int downloads, long uploaded) throws JSONException {
        int id = themes.size() + 1;
        themes.add(new JSONObject().put("id", id).put("content", contentXml).put("downloads", downloads).put("uploaded", uploaded));
        return id;
    }

    /** The stored theme with this id (its "content", "downloads", "uploaded"), or null. */
    public synchronized JSONObject theme(int id) {
        return id >= 1 && id <= themes.size() ? themes.get(id - 1) : null;
    }

    private synchronized void handleTheme(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String content = new JSONObject(body(exchange)).getString("content");
                Properties properties = new Properties();
                properties.loadFromXML(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
                if (properties.isEmpty()) throw new IOException("empty theme");
                send(exchange, 201, "{\"id\":" + add(content, 0, System.currentTimeMillis()) + "}");
                return;
            }
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.put(kv[0], kv[1]);
            }
            int page = Integer.parseInt(query.get("page")), size = Integer.parseInt(query.get("pagesize"));
            final long now = System.currentTimeMillis();
            Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject t) -> -t.optLong("uploaded")).thenComparingInt(t -> -t.optInt("id"));
            Comparator<JSONObject> order;
            switch (String.valueOf(query.get("order"))) {
                case "newest": order = newest; break;
                case "downloads": order = Comparator.comparingInt((JSONObject t) -> -t.optInt("downloads")).thenComparing(newest); break;
                case "popular": order = Comparator.comparingDouble((JSONObject t) -> -t.optInt("downloads") / (2.0 + (now - t.optLong("uploaded")) / 3600000.0)).thenComparing(newest); break;
                default: throw new IllegalArgumentException("unknown order");
            }
            if (page < 0 || size < 1 || size > 100) throw new IllegalArgumentException("bad page");
            List<JSONObject> sorted = new ArrayList<>(themes);
            sorted.sort(order);
            JSONArray result = new JSONArray();
            for (int i = page * size; i < Math.min(sorted.size(), (page + 1) * size); i++) result.put(sorted.get(i));
            send(exchange, 200, result.toString());
        } catch (JSONException | IOException | RuntimeException e) {
            send(exchange, 400, "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized void handleDownload(HttpExchange exchange) throws IOException {
        try {
            JSONObject theme = theme(new JSONObject(body(exchange)).getInt("id"));
            if (theme == null) {
                send(exchange, 404, "{\"error\":\"no such theme\"}");
                return;
            }
            theme.put("downloads", theme.getInt("downloads") + 1);
            send(exchange, 200, theme.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"malformed download\"}");
        }
    }
}
