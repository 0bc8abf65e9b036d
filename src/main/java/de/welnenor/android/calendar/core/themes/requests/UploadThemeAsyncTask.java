/*
 * Uploads a theme's settings to the theme server and reports success through a callback on the
 * main thread. The constructor passes the properties to Utility.cleanCommunityThemeSettings before
 * the task runs. doInBackground serializes them as XML, sends that text as the "content" field of
 * a JSON POST body and treats a 200 to 250 status as success. Any IOException or JSONException
 * yields false.
 */
package de.welnenor.android.calendar.core.themes.requests;

import android.content.Context;
import android.os.AsyncTask;

import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThemeAsyncTask extends AsyncTask<Object, Void, Boolean> {

    Context context;
    Properties properties;
    Callback callback;

    public abstract static class Callback {
        public abstract void callback(boolean success);
    }

    ;

    /**
     * storeToXML writes UTF-8 by default, and decoding with the same charset keeps the string
     * equal to the stored document.
     */
    public static String getPropertyAsString(Properties prop) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        prop.storeToXML(outStream, null);
        return (new String(outStream.toByteArray(), "UTF-8"));
    }

    public UploadThemeAsyncTask(Context context, Properties properties, Callback callback) {
        this.context = context;
        this.properties = properties;
        this.callback = callback;
        Utility.cleanCommunityThemeSettings(this.properties);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        boolean result = false;
        HttpURLConnection c = null;
        try {
            URL url = new URL(Constants.THEME_URL + "/api/v1/theme");
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; utf-8");
            c.setDoOutput(true);

            // JSONObject.put escapes the quotes and line breaks of the XML text, so the body stays
            // valid JSON.
            JSONObject j = new JSONObject("{}");
            j.put("content", getPropertyAsString(properties));

            try (OutputStream os = c.getOutputStream()) {

                byte[] input = j.toString().getBytes("UTF-8");
                os.write(input, 0, input.length);
                os.flush();
                os.close();
            }
            // Statuses 200 to 250 inclusive count as success; 201 gives true, while 302 or 400
            // leave false.
            if (c.getResponseCode() >= 200 && c.getResponseCode() <= 250)
                result = true;
        } catch (IOException | JSONException e) {

        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return result;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        // The callback is optional; without one the result is dropped.
        if (callback != null)
            callback.callback(success);

        super.onPostExecute(success);
    }

    @Override
    protected void onPreExecute() {

    }
}
