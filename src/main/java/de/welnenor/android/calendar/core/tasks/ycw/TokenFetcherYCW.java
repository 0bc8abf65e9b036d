/*
 * Runs one OAuth token exchange off the main thread and hands its outcome to the main thread
 * through AsyncTask. The caller executes the task with the ID token as its first argument.
 * doInBackground posts the form and returns the response body, or returns null and leaves the
 * reason in the error field. onPostExecute then either stores the token and reports success to the
 * fragment, or saves the tasks setting as off for the widget and turns the fragment's switch back
 * off.
 */
package de.welnenor.android.calendar.core.tasks.ycw;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.fragments.tasks.YCWTasksFragment;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Trades the Google ID token of the sign-in for the task backend's token (OAuth 2.0 token exchange
 * at the backend's token endpoint) and stores it with that endpoint as its refresh URL. Success
 * calls the fragment back with TOKEN_FETCH_RESULT, which starts the sync. A failure shows its
 * message and switches the tasks off again, as the other sign-in failures do.
 */
public class TokenFetcherYCW extends AsyncTask<String, Void, String> {
    private final Activity activity;
    private final YCWTasksFragment fragment;
    /**
     * The same URL serves as the request target and is stored as the refresh URL, so a later
     * refresh posts to this endpoint too.
     */
    private final String tokenUrl = Constants.YCW_URL + "auth.tasks-api.example/oauth2/token";
    private final String clientId;
    /**
     * Written only on the background thread when doInBackground returns null, and read in
     * onPostExecute, which AsyncTask runs after doInBackground has finished.
     */
    private String error;

    public TokenFetcherYCW(Activity activity, YCWTasksFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Read once here on the constructing thread, so the background work never touches the
        // Activity.
        this.clientId = activity.getString(R.string.ycw_client_id);
    }

    @Override
    protected String doInBackground(String... idTokens) {
        // LinkedHashMap keeps the insertion order, so the form fields are encoded in the order
        // they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        params.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
        // Only the first argument is used, so execute must be given the ID token.
        params.put("subject_token", idTokens[0]);
        params.put("client_id", clientId);
        HttpURLConnection conn = null;
        try {
            byte[] postData = Utility.getRequestDataString(params).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(tokenUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Each limit is 5 seconds. A timeout throws and ends in the catch below like any other
            // failure.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(postData);
            }
            int code = conn.getResponseCode();
            // On a non-200 code getInputStream would throw, so the error stream is read instead.
            // It can be null, and read then returns an empty string.
            String body = read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) {
                // The message carries code and body, e.g. "Response code was 400 " plus the
                // server's JSON, and becomes the toast text.
                throw new IOException("Response code was " + code + " " + body);
            }
            return body;
        } catch (Exception e) {
            // String.valueOf keeps error non-null: an exception without a message gives the text
            // "null".
            error = String.valueOf(e.getMessage());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                // Copies until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                in.close();
            }
        }
        return out.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String body) {
        try {
            // A null body means the request failed, and rethrowing sends it through the same catch
            // as a bad JSON reply.
            if (body == null) throw new IOException(error);
            // Both tokens are needed: the refresh in Utility.getCurrentAccessToken reads refresh_token.
            JSONObject token = new JSONObject(body);
            // getString throws when a key is missing, so nothing is stored unless both tokens are
            // present.
            token.getString("access_token");
            token.getString("refresh_token");
            Utility.storeAccessToken(activity, body, tokenUrl, clientId);
            fragment.onActivityResult(YCWTasksFragment.TOKEN_FETCH_RESULT, 1, null);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            // The widget id comes from the fragment arguments and is 0 when there are none. getInt
            // also gives 0 when the key is absent.
            Bundle args = fragment.getArguments();
            SettingsManager.getInstance().save(activity, args == null ? 0 : args.getInt("appWidgetId"), new SettingsManager.SimpleSetting(Settings.TasksEnabledYCW, "false"));
            fragment.disableTaskEnabledTooge();
        }
    }
}
