/*
 * Creates a task list on the remote tasks API off the UI thread and reports the outcome to an
 * optional callback. doInBackground POSTs a JSON body naming the list, authorized with the
 * access_token field of the stored token JSON, and turns the HTTP status into a success flag.
 * onPostExecute then hands that flag to the Callback on the UI thread. Network and JSON failures
 * never surface as exceptions, only as false.
 */
package de.welnenor.android.calendar.core.tasks.ycw;

import android.content.Context;
import android.os.AsyncTask;

import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTasklistAsync extends AsyncTask<Object, Void, Boolean> {
    Context context;
    String name;
    Callback callback;

    public CreateTasklistAsync(Context context, String name, CreateTasklistAsync.Callback callback) {
        this.context = context;
        this.name = name;
        this.callback = callback;
    }


    /**
     * Writes the properties into memory through storeToXML with no comment line and returns the
     * XML text decoded as UTF-8.
     */
    public static String getPropertyAsString(Properties prop) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        prop.storeToXML(os, null);
        return os.toString("UTF-8");
    }

    protected Context getContext() {
        return context;
    }


    @Override
    protected Boolean doInBackground(Object... params) {
        // Stays false unless the status check below passes, so any caught exception yields false.
        Boolean returnValue = false;
        HttpsURLConnection urlConnection = null;

        try {
            //CONFIGURE CONNECTION
            URL url = new URL(Constants.YCW_URL + "www.tasks-api.example/api/v1/tasklist");
            urlConnection = (HttpsURLConnection) url.openConnection();
            String token = Utility.getCurrentAccessToken(context);
            JSONObject tokenJSON = new JSONObject(token);
            // A token JSON without access_token throws JSONException, which is caught below and
            // gives false.
            urlConnection.setRequestProperty("Authorization", "Bearer " + tokenJSON.getString("access_token"));
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply is returned as is and falls outside the
            // success range.
            urlConnection.setInstanceFollowRedirects(false);

            JSONObject jsonString = new JSONObject("{}");
            jsonString.put("name", this.name);
            // Type 0 is the value the sync code reads as a plain task list, and it fetches tasks
            // only for that kind.
            jsonString.put("type", 0);
            jsonString.put("position", 0);

            OutputStream os = urlConnection.getOutputStream();
            byte[] input = jsonString.toString().getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.flush();
            os.close();

            // execute

            urlConnection.connect();
            // Any status from 200 to 250 counts as success: 201 gives true, while 302 or 404 leave
            // false.
            if (urlConnection.getResponseCode() < 200 || urlConnection.getResponseCode() > 250) {

            } else {
                returnValue = true;
            }
        } catch (IOException | JSONException e) {

        } finally {
            // Disconnects on every path, whether the request succeeded, failed or threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return returnValue;

    }

    @Override
    protected void onPostExecute(Boolean accessTokenString) {
        if (callback != null)
            callback.callback(accessTokenString);
        super.onPostExecute(accessTokenString);
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * callback receives true only when the server answered with a status in the success range.
     */
    public abstract static class Callback {
        public abstract void callback(boolean created);
    }
}
