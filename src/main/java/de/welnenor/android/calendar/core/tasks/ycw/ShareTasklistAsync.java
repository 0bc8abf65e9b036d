/*
 * Shares one remote task list with another user, named by user name or e-mail, off the UI thread
 * and reports success to an optional callback. doInBackground POSTs to the share path of the list
 * id, authorized with the access_token field of the stored token JSON, and maps the HTTP status to
 * a flag. onPostExecute passes that flag to the Callback on the UI thread. Network and JSON errors
 * end as false rather than exceptions.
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

public class ShareTasklistAsync extends AsyncTask<Object, Void, Boolean> {
    Context context;
    String usernameOrEmail;
    String tasklistId;
    Callback callback;

    /**
     * The list id comes before the user name or e-mail in the argument order.
     */
    public ShareTasklistAsync(Context context, String tasklistId, String usernameOrEmail, ShareTasklistAsync.Callback callback) {
        this.context = context;
        this.usernameOrEmail = usernameOrEmail;
        this.tasklistId = tasklistId;
        this.callback = callback;
    }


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
        Boolean returnValue = false;
        HttpsURLConnection urlConnection = null;

        try {
            //CONFIGURE CONNECTION
            URL url = new URL(Constants.YCW_URL + "www.tasks-api.example/api/v1/tasklist/" + tasklistId + "/share");
            urlConnection = (HttpsURLConnection) url.openConnection();
            String token = Utility.getCurrentAccessToken(context);
            JSONObject tokenJSON = new JSONObject(token);
            urlConnection.setRequestProperty("Authorization", "Bearer " + tokenJSON.getString("access_token"));
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(false);

            // the body is the plain user name or e-mail
            OutputStream os = urlConnection.getOutputStream();
            // A null usernameOrEmail throws NullPointerException here, which the catch below does
            // not cover.
            byte[] input = usernameOrEmail.getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.flush();
            os.close();

            // execute

            urlConnection.connect();
            // Statuses 200 through 250 count as success; a redirect is not followed and so counts
            // as failure.
            if (urlConnection.getResponseCode() < 200 || urlConnection.getResponseCode() > 250) {

            } else {
                returnValue = true;
            }
        } catch (IOException | JSONException e) {

        } finally {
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

    public abstract static class Callback {
        public abstract void callback(boolean created);
    }
}
