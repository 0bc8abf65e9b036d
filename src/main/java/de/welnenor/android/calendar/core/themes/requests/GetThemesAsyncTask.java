/*
 * Fetches one page of community themes on a background thread and hands the parsed previews to a
 * caller-supplied callback on the main thread. doInBackground sends a GET with order, page and
 * page size in the query and returns the body text only on HTTP 200; any other status or an
 * IOException gives null. onPostExecute treats null as failure, showing a toast and passing null
 * to the callback. Otherwise it parses the body as a JSON array whose items carry an id and an XML
 * properties document.
 */
package de.welnenor.android.calendar.core.themes.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.themes.preview.CommunityThemePreview;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.utility.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetThemesAsyncTask extends AsyncTask<Object, Void, Object> {

    Context context;
    Callback callback;
    /**
     * Records the status code with its message, or the exception message, when a request does not
     * succeed.
     */
    String response = "";
    int page;
    int pagesize;
    String order;

    public GetThemesAsyncTask(Context context, String order, int page, int pagesize, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.page = page;
        this.pagesize = pagesize;
        this.order = order;
    }


    /**
     * Receives the parsed list, or null when the request fails or the top-level JSON cannot be
     * parsed; AsyncTask calls it on the main thread.
     */
    public abstract static class Callback {
        public abstract void callback(List<WidgetPreview> result);
    }

    ;

    protected Context getContext() {
        return context;
    }

    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = is.read();
        while (i != -1) {
            bo.write(i);
            i = is.read();
        }
        return bo.toString("UTF-8");
    }

    @Override
    protected Object doInBackground(Object... args) {

        HttpURLConnection c = null;
        try {
            // Only order is URL-encoded; page and pagesize are ints printed through %s. Order
            // "new", page 2 and size 20 give /api/v1/theme?order=new&page=2&pagesize=20. A null
            // order becomes the text "null" through String.valueOf.
            URL url = new URL(Constants.THEME_URL + String.format("/api/v1/theme?order=%s&page=%s&pagesize=%s", URLEncoder.encode(String.valueOf(order), "UTF-8"), page, pagesize));
            c = (HttpURLConnection) url.openConnection();

            // getResponseCode performs the GET; only 200 counts as success, so any other status,
            // 2xx included, ends in null.
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(c.getInputStream());
                String response = readStream(inputStream);
                return response;
            } else {
                response = c.getResponseCode() + ": " + c.getResponseMessage();
            }
        } catch (IOException e) {
            response = e.getMessage();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // null stands for every failure in doInBackground: a status other than 200, a malformed
        // URL or another IOException.
        if (result == null) {
            Toast.makeText(context, context.getString(R.string.action_load_themes_failed), Toast.LENGTH_LONG).show();
            if (callback != null)
                callback.callback(null);
            return;
        }

        try {
            // Wrapping the body as the value of "data" lets the JSON array be read through
            // JSONObject.getJSONArray.
            String inputString = "{\"data\":" + result + "}";
            JSONObject json = new JSONObject(inputString);
            JSONArray data = json.getJSONArray("data");
            List<WidgetPreview> previews = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                // A malformed XML document in one item is printed and skipped, and the remaining
                // items are still parsed.
                try {
                    Properties props = new Properties();
                    props.loadFromXML(new ByteArrayInputStream(obj.getString("content").getBytes("UTF-8")));

                    CommunityThemePreview widgetPreview = new CommunityThemePreview(props);
                    widgetPreview.setId(String.valueOf(obj.getInt("id")));
                    previews.add(widgetPreview);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This is reached only if the top-level JSON and every item's "id" and "content"
            // parse. A JSONException anywhere drops the whole page and the callback receives null.
            if (callback != null)
                callback.callback(previews);
        } catch (JSONException e) {
            if (callback != null)
                callback.callback(null);
        }
    }

    @Override
    protected void onPreExecute() {

    }
}
