// Stand-in for the Microsoft Graph To Do API (https://graph.microsoft.com/v1.0/me/todo/...): list task lists;
// list a list's tasks with $filter=status eq|ne '...', $top and paging through an absolute @odata.nextLink;
// create a task (201); update one with PATCH (on the JVM only through PatchSupport.install(), which must also
// send a URL's spaces as %20, as Android does: this server cannot see a query past a raw space).
// Every request needs a Bearer token. Use: point Constants.MICROSOFT_GRAPH_URL at graphUrl(); seed with
// addList/addTask; read back with tasks(listId).
package hoststubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphTodoStandIn extends StandInServer {

    private static final String LISTS = "/v1.0/me/todo/lists";

    /** Tasks per page when the request has no $top. */
    public int pageSize = 10;

    public GraphTodoStandIn() throws IOException {
    }

    public String graphUrl() {
        return url() + "v1.0/me";
    }

    public String addList(String displayName) throws Exception {
        return putList("list", new JSONObject().put("displayName", displayName).put("isOwner", true).put("wellknownListName", "none"));
    }

    /** Adds an open task; dueDateTime is "yyyy-MM-dd'T'HH:mm:ss.0000000" (UTC) or null. */
    public synchronized String addTask(String listId, String title, String dueDateTime) throws Exception {
        JSONObject due = dueDateTime == null ? null : new JSONObject().put("dateTime", dueDateTime).put("timeZone", "UTC");
        return create(tasks.get(listId), new JSONObject().put("title", title).putOpt("dueDateTime", due)).getString("id");
    }

    @Override
    String error(int status, String quotedMessage) {
        return "{\"error\":{\"code\":\"" + (status == 401 ? "InvalidAuthenticationToken" : status == 404 ? "ErrorItemNotFound" : "Error" + status)
                + "\",\"message\":" + quotedMessage + "}}";
    }

    @Override
    String answer(HttpExchange ex, String method, byte[] body, int[] status) throws Exception {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        // Any value after "Bearer " is accepted here, whereas Microsoft Graph checks the token
        // itself and answers 401 when it is not valid.
        if (authorization == null || !authorization.startsWith("Bearer ")) throw new Failure(401, "Access token is empty.");
        String path = ex.getRequestURI().getPath();
        if (method.equals("GET") && path.equals(LISTS)) {
            return new JSONObject().put("value", new JSONArray(lists.values())).toString();
        }
        // "", {list}, tasks[, {task}]
        String[] p = path.startsWith(LISTS + "/") ? path.substring(LISTS.length()).split("/") : new String[0];
        if (p.length < 3 || p.length > 4 || !p[2].equals("tasks") || !tasks.containsKey(p[1])) throw new Failure(404, "Not found: " + path);
        List<JSONObject> all = tasks.get(p[1]);
        if (p.length == 3 && method.equals("GET")) return page(p[1], all, query(ex.getRequestURI().getRawQuery()));
        if (p.length == 3 && method.equals("POST")) {
            status[0] = 201;
            return create(all, json(body)).toString();
        }
        JSONObject task = p.length == 4 ? find(all, p[3]) : null;
        if (task == null) throw new Failure(404, "The specified object was not found in the store.");
        if (method.equals("PATCH")) change(task, json(body));
        else if (!method.equals("GET")) throw new Failure(405, "Method not allowed");
        return task.toString();
    }

    private String page(String listId, List<JSONObject> all, Map<String, String> q) throws Exception {
        String filter = q.get("$filter");
        Matcher m = Pattern.compile("status (eq|ne) '(\\w+)'").matcher(filter == null ? "" : filter);
        // Only a single status eq or ne clause is accepted. Graph's OData $filter also takes other
        // properties and combined clauses, which give 400 here.
        if (filter != null && !m.matches()) throw new Failure(400, "Invalid filter clause: " + filter);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject task : all) {
            if (filter == null || task.getString("status").equals(m.group(2)) == m.group(1).equals("eq")) found.add(task);
        }
        int skip = Integer.parseInt(q.getOrDefault("$skip", "0"));
        int top = Integer.parseInt(q.getOrDefault("$top", String.valueOf(pageSize)));
        JSONObject page = new JSONObject().put("value", new JSONArray(found.subList(Math.min(skip, found.size()), Math.min(skip + top, found.size()))));
        if (skip + top < found.size()) {
            page.put("@odata.nextLink", graphUrl() + "/todo/lists/" + listId + "/tasks?"
                    + (filter == null ? "" : "$filter=" + filter.replace(" ", "%20") + "&") + "$top=" + top + "&$skip=" + (skip + top));
        }
        return page.toString();
    }

    private JSONObject create(List<JSONObject> all, JSONObject in) throws Exception {
        if (!in.has("title")) throw new Failure(400, "Title is required.");
        JSONObject task = new JSONObject().put("id", newId("task")).put("status", "notStarted").put("importance", "normal")
                .put("createdDateTime", now());
        change(task, in);
        all.add(task);
        return task;
    }

    private static void change(JSONObject task, JSONObject in) throws Exception {
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.matches("id|createdDateTime|lastModifiedDateTime")) task.put(key, in.get(key));
        }
        task.put("lastModifiedDateTime", now());
    }
}
