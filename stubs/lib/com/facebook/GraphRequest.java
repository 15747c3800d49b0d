// Stand-in for the Facebook SDK's GraphRequest: "me" is answered from the profile given with the token, else only a loopback Graph URL is called, else no data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the Facebook SDK, which returns the GraphRequestAsyncTask that runs
     * the request.
     */
    public void executeAsync() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        JSONObject profile = accessToken != null ? accessToken.getProfile() : null;
        final String base = loopbackBase();
        if ("me".equals(graphPath) && profile != null) {
            deliver(handler, new GraphResponse(selectFields(profile), null));
        } else if (base != null) {
            FacebookSdk.getExecutor().execute(() -> deliver(handler, fetch(base)));
        } else {
            deliver(handler, new GraphResponse(null, "no profile with the token and no loopback Graph URL"));
        }
    }

    private void deliver(Handler handler, final GraphResponse response) {
        if (callback != null) {
            handler.post(() -> callback.onCompleted(response));
        }
    }

    /** The profile cut down to the requested "fields" (a field's sub-selection such as ".type(large)" is ignored). */
    private JSONObject selectFields(JSONObject profile) {
        Object fields = parameters.get("fields");
        if (fields == null) {
            return profile;
        }
        JSONObject selected = new JSONObject();
        try {
            for (String field : fields.toString().split(",")) {
                String name = field.trim().split("[.{]")[0];
                if (profile.has(name)) {
                    selected.put(name, profile.get(name));
                }
            }
        } catch (JSONException e) {
            return profile;
        }
        return selected;
    }

    /** The domain setting when it is an http(s) URL on this machine, else null. */
    private static String loopbackBase() {
        String domain = FacebookSdk.getFacebookDomain();
        if (domain == null || !(domain.startsWith("http://") || domain.startsWith("https://"))) {
            return null;
        }
        String host;
        try {
            host = URI.create(domain).getHost();
        } catch (IllegalArgumentException e) {
            return null;
        }
        boolean loopback = "localhost".equals(host) || (host != null && host.startsWith("127.")) || "[::1]".equals(host);
        return loopback ? domain.replaceAll("/+$", "") : null;
    }

    private GraphResponse fetch(String base) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (String key : parameters.keySet()) {
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8")).append('&');
            }
            if (accessToken != null) {
                query.append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(base + "/" + graphPath + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (code >= 400 || json.has("error")) {
                return new GraphResponse(null, "HTTP " + code + ": " + json.opt("error"));
            }
            return new GraphResponse(json, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
