// Base of the loopback stand-ins for the task services (Google Tasks, Graph To Do, the app's own backend): a JDK
// HttpServer on 127.0.0.1 with an ephemeral port that keeps task lists and their tasks in memory, reads
// gzip or chunked request bodies, takes POST + X-HTTP-Method-Override as that method, and answers JSON.
package hoststubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class StandInServer implements HttpHandler {

    /** Set by tests: the next request is answered with this HTTP status and an error body. */
    public volatile int failNext;

    final Map<String, JSONObject> lists = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> tasks = new HashMap<>();
    private final HttpServer server;
    private int ids;

    StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The root URL, "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** All tasks of a list, completed ones included, in list order. */
    public synchronized List<JSONObject> tasks(String listId) {
        return new ArrayList<>(tasks.get(listId));
    }

    synchronized String putList(String prefix, JSONObject list) throws Exception {
        String id = prefix + ++ids;
        lists.put(id, list.put("id", id));
        tasks.put(id, new ArrayList<>());
        return id;
    }

    String newId(String prefix) {
        return prefix + ++ids;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    static JSONObject find(List<JSONObject> all, String id) {
        for (JSONObject t : all) {
            if (t.optString("id").equals(id)) return t;
        }
        return null;
    }

    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(java.net.URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? java.net.URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return q;
    }

    /** Parses a request body as strictly as the real services do (e.g. names must be quoted). */
    static JSONObject json(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        new Gson().getAdapter(JsonElement.class).fromJson(text);
        return new JSONObject(text);
    }

    static byte[] decode(InputStream in, String contentEncoding) throws IOException {
        return ("gzip".equalsIgnoreCase(contentEncoding) ? new GZIPInputStream(in) : in).readAllBytes();
    }

    static String method(String method, String override) {
        return "POST".equals(method) && override != null ? override.toUpperCase() : method;
    }

    /** The response body for one request; status[0] may be changed from 200. */
    abstract String answer(HttpExchange ex, String method, byte[] body, int[] status) throws Exception;

    /** The error body for a status and an already JSON-quoted message. */
    abstract String error(int status, String quotedMessage);

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int[] status = {200};
        String out;
        try {
            byte[] body = decode(ex.getRequestBody(), ex.getRequestHeaders().getFirst("Content-Encoding"));
            int fail = failNext;
            failNext = 0;
            if (fail != 0) throw new Failure(fail, "Stand-in failure");
            out = answer(ex, method(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("X-HTTP-Method-Override")), body, status);
        } catch (Exception e) {
            status[0] = e instanceof Failure ? ((Failure) e).status : 400;
            out = error(status[0], JSONObject.quote(String.valueOf(e.getMessage())));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type"))
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status[0], bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
