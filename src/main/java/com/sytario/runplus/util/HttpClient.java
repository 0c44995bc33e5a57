package com.sytario.runplus.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the app's web services. The JVM system property runplus.server (for example
 * http://127.0.0.1:8765) replaces the scheme and host of every url, to reach a server on this
 * machine; without it the url is used as written.
 */
public class HttpClient {

    /**
     * Returns the answer's body, or null when the server can't be reached.
     */
    public static String post(String url, String json) {
        String server = System.getProperty("runplus.server");
        if (server != null)
            url = url.replaceFirst("^[a-z]+://[^/]+", server);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            AppUtils.logEvent("http_post_failed", url + ": " + e);
            return null;
        }
    }

    public static JSONObject postJson(String url, String json) throws JSONException {
        return new JSONObject(post(url, json));
    }
}
