// Stand-in for the app's own task backend (*.tasks-api.example): its token endpoint (OAuth 2.0 token exchange of a
// Google ID token from the One Tap stand-in, "google-id-token:<account>", and the refresh_token grant) and its task
// API (list summary, a list's tasks, create, complete), in memory on 127.0.0.1. Every API call needs a live bearer
// token. Set Constants.YCW_URL = url(): the app's URLs then arrive as /<host>/<path>. PATCH needs PatchSupport.install().
package hoststubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class YcwBackendStandIn extends StandInServer {
    private static final String API = "/tasks-api.example/api/v1/tasklist/";
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();

    public YcwBackendStandIn() throws IOException {
        super();
    }

    /** type 0 is a task list; the id is returned. */
    public synchronized String addList(String name, int type) throws Exception {
        return putList("", new JSONObject().put("name", name).put("type", type));
    }

    /** dueDate "yyyy-MM-dd" or null; completionDate null for an open task. The id is returned. */
    public synchronized String addTask(String listId, String title, String dueDate, String completionDate) throws Exception {
        JSONObject task = new JSONObject().put("id", newId("")).put("title", title)
                .put("dueDate", dueDate == null ? JSONObject.NULL : dueDate)
                .put("completionDate", completionDate == null ? JSONObject.NULL : completionDate);
        tasks.get(listId).add(task);
        return task.getString("id");
    }

    /** Server-side expiry of every access token handed out so far; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    @Override
    String answer(HttpExchange ex, String method, byte[] body, int[] status) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/auth.tasks-api.example/oauth2/token")) {
            return token(method, query(new String(body, StandardCharsets.UTF_8)));
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!path.startsWith(API)) throw new Failure(404, "not found");
        if (!auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) throw new Failure(401, "invalid_token");
        String[] p = path.substring(API.length()).split("/");
        if (method.equals("GET") && p.length == 1 && p[0].equals("summary")) return new JSONArray(lists.values()).toString();
        List<JSONObject> list = tasks.get(p[0]);
        if (list == null) throw new Failure(404, "no such list");
        if (method.equals("GET") && p.length == 2 && p[1].equals("tasks")) return new JSONArray(list).toString();
        JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (method.equals("POST") && p.length == 2 && p[1].equals("task")) {
            String due = in.optString("dueDate", "null");
            status[0] = 201;
            return find(list, addTask(p[0], in.getString("title"), due.equals("null") ? null : due, null)).toString();
        }
        JSONObject task = p.length == 3 && p[1].equals("task") ? find(list, p[2]) : null;
        if (!method.equals("PATCH") || task == null) throw new Failure(404, "not found");
        return task.put("completionDate", in.get("completionDate")).toString();
    }

    private String token(String method, Map<String, String> form) throws Exception {
        String grant = String.valueOf(form.get("grant_type"));
        boolean ok = method.equals("POST") && (grant.equals("refresh_token") ? refreshTokens.remove(form.get("refresh_token"))
                : grant.equals("urn:ietf:params:oauth:grant-type:token-exchange")
                && "urn:ietf:params:oauth:token-type:id_token".equals(form.get("subject_token_type"))
                && String.valueOf(form.get("subject_token")).matches("google-id-token:.+@.+"));
        if (!ok) throw new Failure(400, "invalid_grant");
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "Bearer").put("expires_in", 3600).toString();
    }

    @Override
    String error(int status, String quotedMessage) {
        return "{\"error\":" + quotedMessage + "}";
    }
}
