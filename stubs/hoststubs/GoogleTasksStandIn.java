// Stand-in for the Google Tasks API v1 (root https://www.googleapis.com/, paths tasks/v1/... and the batch
// endpoint batch/tasks/v1) as google-api-services-tasks v1-rev71 with google-api-client 1.32.1 calls it:
// list task lists; list, get, insert, update (PUT), patch (POST + X-HTTP-Method-Override) a list's tasks;
// batches of such requests as multipart/mixed. Every request needs a Bearer token. Use: point
// Constants.GOOGLE_TASKS_ROOT_URL at url(); seed with addList/addTask; read back with tasks(listId).
package hoststubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GoogleTasksStandIn extends StandInServer {

    public GoogleTasksStandIn() throws IOException {
    }

    public String addList(String title) throws Exception {
        return putList("list", new JSONObject().put("kind", "tasks#taskList").put("title", title).put("updated", now()));
    }

    /** Adds an open task on top of the list; due is RFC 3339 or null. */
    public synchronized String addTask(String listId, String title, String due) throws Exception {
        return insert(tasks.get(listId), new JSONObject().put("title", title).putOpt("due", due)).getString("id");
    }

    @Override
    String answer(HttpExchange ex, String method, byte[] body, int[] status) throws Exception {
        if (method.equals("POST") && ex.getRequestURI().getPath().equals("/batch/tasks/v1")) {
            return batch(ex, body);
        }
        return call(method, ex.getRequestURI(), ex.getRequestHeaders().getFirst("Authorization"), body);
    }

    @Override
    String error(int status, String quotedMessage) {
        // Real API errors also carry an errors array and a status string; this body has only the
        // code and the message.
        return "{\"error\":{\"code\":" + status + ",\"message\":" + quotedMessage + "}}";
    }

    private String call(String method, URI uri, String authorization, byte[] body) throws Exception {
        // Any token after "Bearer " is accepted, while the real API answers 401 to tokens it
        // cannot verify.
        if (authorization == null || !authorization.startsWith("Bearer ")) throw new Failure(401, "Login Required");
        if (method.equals("GET") && uri.getPath().equals("/tasks/v1/users/@me/lists")) {
            return new JSONObject().put("kind", "tasks#taskLists").put("items", new JSONArray(lists.values())).toString();
        }
        // "", tasks, v1, lists, {list}, tasks[, {task}]
        String[] p = uri.getPath().split("/");
        if (p.length < 6 || p.length > 7 || !p[3].equals("lists") || !p[5].equals("tasks") || !tasks.containsKey(p[4])) {
            throw new Failure(404, "Not Found");
        }
        List<JSONObject> all = tasks.get(p[4]);
        if (p.length == 6 && method.equals("GET")) return list(all, query(uri.getRawQuery()));
        if (p.length == 6 && method.equals("POST")) return insert(all, json(body)).toString();
        JSONObject task = p.length == 7 ? find(all, p[6]) : null;
        if (task == null) throw new Failure(404, "Not Found");
        if (method.equals("PUT") || method.equals("PATCH")) {
            if (method.equals("PUT")) {
                // an update replaces the task; only id, kind and position stay
                JSONArray names = task.names();
                for (int i = 0; i < names.length(); i++) {
                    if (!names.getString(i).matches("id|kind|position")) task.remove(names.getString(i));
                }
            }
            change(task, json(body));
        } else if (!method.equals("GET")) {
            throw new Failure(400, "Bad Request");
        }
        return task.toString();
    }

    /** One page of a list's tasks: showCompleted (default true), maxResults (default 20, at most 100), pageToken. */
    private static String list(List<JSONObject> all, Map<String, String> q) throws Exception {
        // dueMin, dueMax, completedMin, updatedMin, showHidden and showDeleted are ignored, though
        // the API filters by them, and the page token is a plain index.
        boolean showCompleted = !"false".equals(q.get("showCompleted"));
        int max = Math.min(Integer.parseInt(q.getOrDefault("maxResults", "20")), 100);
        int from = Integer.parseInt(q.getOrDefault("pageToken", "0"));
        JSONObject page = new JSONObject().put("kind", "tasks#tasks");
        JSONArray items = new JSONArray();
        int n = 0;
        for (JSONObject task : all) {
            if (!showCompleted && "completed".equals(task.optString("status")) || n++ < from) continue;
            if (items.length() == max) {
                page.put("nextPageToken", String.valueOf(n - 1));
                break;
            }
            items.put(task);
        }
        return page.put("items", items).toString();
    }

    /** Puts a new task on top of the list; the server chooses id, status, updated and position. */
    private JSONObject insert(List<JSONObject> all, JSONObject in) throws Exception {
        // Tasks get no etag, selfLink or webViewLink, and the parent and previous query parameters
        // are ignored, so a new task always lands on top.
        JSONObject task = new JSONObject().put("kind", "tasks#task").put("id", newId("task")).put("status", "needsAction");
        change(task, in);
        all.add(0, task);
        for (int i = 0; i < all.size(); i++) {
            all.get(i).put("position", String.format("%020d", i));
        }
        return task;
    }

    private static void change(JSONObject task, JSONObject in) throws Exception {
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.matches("id|kind|position|updated|completed")) task.put(key, in.get(key));
        }
        if (task.has("due")) {
            // the due date keeps its date only
            task.put("due", task.getString("due").substring(0, 10) + "T00:00:00.000Z");
        }
        task.put("updated", now());
        if ("completed".equals(task.optString("status"))) {
            task.put("completed", task.optString("completed", now()));
        } else {
            task.remove("completed");
        }
    }

    /** Runs each part (an HTTP request of its own, with its own Authorization) and answers in part order. */
    private String batch(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String reply = newId("batch_");
        StringBuilder out = new StringBuilder();
        int n = 0;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) continue;
            String request = part.substring(start + 4);
            int end = request.indexOf("\r\n\r\n");
            String[] head = request.substring(0, end).split("\r\n");
            String authorization = null, encoding = null, override = null;
            for (String header : head) {
                String[] h = header.split(": ?", 2);
                if (h[0].equalsIgnoreCase("Authorization")) authorization = h[1];
                if (h[0].equalsIgnoreCase("Content-Encoding")) encoding = h[1];
                if (h[0].equalsIgnoreCase("X-HTTP-Method-Override")) override = h[1];
            }
            String content = request.substring(end + 4).replaceFirst("\r\n$", "");
            String[] line = head[0].split(" ");
            int status = 200;
            String json;
            try {
                byte[] bytes = decode(new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1)), encoding);
                json = call(method(line[0], override), URI.create(line[1]), authorization, bytes);
            } catch (Failure f) {
                status = f.status;
                json = error(status, JSONObject.quote(f.getMessage()));
            }
            // Content-IDs count the parts from 1 instead of echoing each part's own Content-ID, as
            // the API does.
            out.append("--").append(reply).append("\r\nContent-Type: application/http\r\nContent-ID: response-").append(++n)
                    .append("\r\n\r\nHTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error")
                    .append("\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: ")
                    .append(json.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(json).append("\r\n");
        }
        ex.getResponseHeaders().set("Content-Type", "multipart/mixed; boundary=" + reply);
        return out.append("--").append(reply).append("--\r\n").toString();
    }
}
