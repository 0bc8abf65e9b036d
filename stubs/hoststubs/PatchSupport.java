// Stand-in for two things Android's HttpURLConnection does that the JDK's does not: PATCH (the JDK's setRequestMethod
// throws ProtocolException) and sending a URL's spaces as %20 (the JDK's sends them raw). install() (tests, start; once
// per JVM) sets a URLStreamHandlerFactory whose http connections are the JDK's own, with spaces encoded, for every
// other method, and send a real PATCH through java.net.http.HttpClient.
package hoststubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class PatchSupport {
    private static final List<String> RESTRICTED = Arrays.asList("connection", "content-length", "expect", "host", "upgrade");
    private static boolean installed;

    public static synchronized void install() throws IOException {
        if (installed) return;
        // A URL made in the context of this one keeps the JDK's own http handler.
        final URL jdkHttp = new URL("http://127.0.0.1/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    URL encoded = new URL(jdkHttp, u.toString().replace(" ", "%20"));
                    return new Connection(encoded, (HttpURLConnection) encoded.openConnection());
                }
            });
        } catch (Error alreadySet) {
            // another class loader of this JVM installed it
        }
        installed = true;
    }

    private static final class Connection extends HttpURLConnection {
        private static HttpClient client;
        private final HttpURLConnection jdk;
        private ByteArrayOutputStream patchBody;
        private HttpResponse<byte[]> patchResponse;

        Connection(URL url, HttpURLConnection jdk) {
            super(url);
            this.jdk = jdk;
        }

        private HttpResponse<byte[]> patch() throws IOException {
            if (patchResponse == null) {
                synchronized (Connection.class) {
                    if (client == null) client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
                }
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString()))
                        .method("PATCH", HttpRequest.BodyPublishers.ofByteArray(patchBody.toByteArray()));
                // For a PATCH the read timeout bounds the whole exchange through HttpClient, and
                // the connect timeout is not applied at all.
                if (getReadTimeout() > 0) request.timeout(Duration.ofMillis(getReadTimeout()));
                for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                    if (header.getKey() == null || RESTRICTED.contains(header.getKey().toLowerCase())) continue;
                    for (String value : header.getValue()) request.header(header.getKey(), value);
                }
                try {
                    patchResponse = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return patchResponse;
        }

        @Override public void setRequestMethod(String method) throws ProtocolException {
            if ("PATCH".equals(method)) {
                // A PATCH is taken even after the connection has been used, and only its body is
                // buffered, whereas HttpURLConnection's own setRequestMethod throws
                // ProtocolException once connected.
                this.method = method;
                patchBody = new ByteArrayOutputStream();
            } else {
                super.setRequestMethod(method);
                jdk.setRequestMethod(method);
                patchBody = null;
            }
        }
        /**
         * For a PATCH, connect() sends nothing. The request goes out on the first read of a
         * response value, while HttpURLConnection's connect opens the connection at once.
         */
        @Override public void connect() throws IOException { if (patchBody == null) jdk.connect(); }
        @Override public void disconnect() { jdk.disconnect(); }
        @Override public boolean usingProxy() { return jdk.usingProxy(); }
        @Override public OutputStream getOutputStream() throws IOException { return patchBody != null ? patchBody : jdk.getOutputStream(); }
        @Override public int getResponseCode() throws IOException { return patchBody != null ? patch().statusCode() : jdk.getResponseCode(); }
        /**
         * For a PATCH the reason phrase here is always empty, where HttpURLConnection gives the
         * message from the status line.
         */
        @Override public String getResponseMessage() throws IOException { return patchBody != null ? "" : jdk.getResponseMessage(); }
        @Override public InputStream getInputStream() throws IOException {
            if (patchBody == null) return jdk.getInputStream();
            // Every status from 400 up gives a plain IOException here, while the JDK's
            // HttpURLConnection throws FileNotFoundException for a 404.
            if (patch().statusCode() >= 400) throw new IOException("Server returned HTTP response code: " + patch().statusCode() + " for URL: " + url);
            return new ByteArrayInputStream(patch().body());
        }
        @Override public InputStream getErrorStream() {
            if (patchBody == null) return jdk.getErrorStream();
            return patchResponse != null && patchResponse.statusCode() >= 400 ? new ByteArrayInputStream(patchResponse.body()) : null;
        }
        @Override public String getHeaderField(String name) {
            if (patchBody == null) return jdk.getHeaderField(name);
            try {
                return patch().headers().firstValue(name).orElse(null);
            } catch (IOException e) {
                return null;
            }
        }
        @Override public Map<String, List<String>> getHeaderFields() {
            if (patchBody == null) return jdk.getHeaderFields();
            try {
                return patch().headers().map();
            } catch (IOException e) {
                return java.util.Collections.emptyMap();
            }
        }
        /**
         * For a PATCH, headers looked up by index are always null here, unlike HttpURLConnection,
         * which gives the status line at index 0 and then each header in turn.
         */
        @Override public String getHeaderField(int n) { return patchBody == null ? jdk.getHeaderField(n) : null; }
        @Override public String getHeaderFieldKey(int n) { return patchBody == null ? jdk.getHeaderFieldKey(n) : null; }
        @Override public void setRequestProperty(String key, String value) { super.setRequestProperty(key, value); jdk.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { super.addRequestProperty(key, value); jdk.addRequestProperty(key, value); }
        @Override public void setDoOutput(boolean on) { super.setDoOutput(on); jdk.setDoOutput(on); }
        @Override public void setDoInput(boolean on) { super.setDoInput(on); jdk.setDoInput(on); }
        @Override public void setUseCaches(boolean on) { super.setUseCaches(on); jdk.setUseCaches(on); }
        @Override public void setAllowUserInteraction(boolean on) { super.setAllowUserInteraction(on); jdk.setAllowUserInteraction(on); }
        @Override public void setIfModifiedSince(long since) { super.setIfModifiedSince(since); jdk.setIfModifiedSince(since); }
        @Override public void setConnectTimeout(int ms) { super.setConnectTimeout(ms); jdk.setConnectTimeout(ms); }
        @Override public void setReadTimeout(int ms) { super.setReadTimeout(ms); jdk.setReadTimeout(ms); }
        @Override public void setInstanceFollowRedirects(boolean on) { super.setInstanceFollowRedirects(on); jdk.setInstanceFollowRedirects(on); }
        @Override public void setFixedLengthStreamingMode(int length) { super.setFixedLengthStreamingMode(length); jdk.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { super.setFixedLengthStreamingMode(length); jdk.setFixedLengthStreamingMode(length); }
        @Override public void setChunkedStreamingMode(int chunk) { super.setChunkedStreamingMode(chunk); jdk.setChunkedStreamingMode(chunk); }
        @Override public String toString() { return jdk.toString(); }
    }
}
