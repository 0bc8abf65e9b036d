/*
 * Requests an OAuth2 token from the auth endpoint in the background and stores whatever body comes
 * back. doInBackground POSTs the form-encoded parameters given as the first argument and reads the
 * reply, taking the error stream when the status is above 300. It then posts a store of that text,
 * together with the token URL and clientId, to the UI thread. Any exception is shown as a long
 * toast instead. The context must be an Activity, since both paths cast it to run on its UI
 * thread.
 */
package de.welnenor.android.calendar.core.tasks.ycw;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class TokenFetcherAWS extends AsyncTask<String, Integer, String> {
    Context context;
    final String clientId;

    public TokenFetcherAWS(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String accessTokenString = "";
        // Read before the try, so calling with no argument throws out of the task instead of
        // showing a toast.
        String urlParameters = strings[0];
        HttpURLConnection conn = null;
        try {
            byte[] postData = urlParameters.getBytes("UTF-8");
            int postDataLength = postData.length;
            String request = Constants.YCW_URL + "auth.tasks-api.example/oauth2/token";
            URL url = new URL(request);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Content-Length counts encoded bytes, not characters: a=ü is three characters but
            // four bytes.
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

            try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                wr.write(postData);
            }

            conn.connect();
            InputStream inputStream = null;
            // Error bodies are read too, so the stored text may be an error reply rather than a
            // token.
            if (conn.getResponseCode() > 300) {
                inputStream = conn.getErrorStream();
            } else {
                inputStream = conn.getInputStream();
            }

            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine drops line ends, so each line gets a newline back and a non-empty
                    // reply ends with one.
                    accessTokenString += line + "\n";
                }
            }
            final String fetchedToken = accessTokenString;


            ((Activity) context).runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        Utility.storeAccessToken(context, fetchedToken, request, clientId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            ((Activity) context).runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return accessTokenString;
    }
}
