/*
 * Posts one theme id as JSON to the theme server's download endpoint on a background thread.
 * doInBackground builds and writes the body, reads the response code so the request is sent, and
 * disconnects on every path. It returns an empty string whether or not the request succeeds.
 * onPostExecute parses its argument as a JSON array of entries, each holding an id and an XML
 * properties document, into preview objects.
 */
package de.welnenor.android.calendar.core.themes.requests;

import android.content.Context;
import android.os.AsyncTask;

import de.welnenor.android.calendar.core.themes.preview.CommunityThemePreview;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.utility.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadThemeAsyncTask extends AsyncTask<Object, Void, Object> {

    Context context;
    int themeId;

    public DownloadThemeAsyncTask(Context context, int themeId) {
        this.context = context;
        this.themeId = themeId;
    }


    protected Context getContext() {
        return context;
    }

    @Override
    protected Object doInBackground(Object... args) {

        HttpURLConnection c = null;
        try {
            URL url = new URL(Constants.THEME_URL + "/api/v1/download");
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; utf-8");
            c.setDoOutput(true);

            // themeId is an int, so plain concatenation yields valid JSON with no escaping; id 42
            // gives {"id": 42}.
            String jsonInputString = "{\"id\": " + themeId + "}";

            // try-with-resources closes the stream even when write throws; that IOException
            // reaches the outer catch, which prints it and falls through to return an empty
            // string.
            try (OutputStream os = c.getOutputStream()) {
                byte[] input = jsonInputString.getBytes("UTF-8");
                os.write(input, 0, input.length);
                os.flush();
                os.close();
            }

            c.getResponseCode(); // a buffered POST body is only sent when the response is asked for
            return "";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // c is still null if the URL constructor or openConnection throws, so disconnect is
            // guarded.
            if (c != null) {
                c.disconnect();
            }
        }
        return "";
    }

    /**
     * Buffers every byte until read returns -1 and decodes once at the end, so multi-byte UTF-8
     * characters are never split.
     */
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
    protected void onPostExecute(Object c) {

        try {
            // The text is placed as the value of a "data" key so a bare JSON array can be read
            // through JSONObject; "[{...}]" becomes {"data":[{...}]}.
            String inputString = "{\"data\":" + c + "}";
            JSONObject json = new JSONObject(inputString);
            JSONArray data = json.getJSONArray("data");
            List<WidgetPreview> previews = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                // An IOException from loading one item's XML skips only that item, while a
                // JSONException from a missing id or content leaves the whole loop.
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
        } catch (JSONException e) {

        }
    }

    @Override
    protected void onPreExecute() {

    }
}
