/*
 * Sends one RequestEntity over HttpURLConnection and returns the response body as a UTF-8 string.
 * toUrlEncodedFormParams encodes the params once; they are then appended to the URL for GET or
 * written as the POST body. Any non-2xx status becomes an IOException, and the connection is
 * disconnected on every path.
 */
package com.dorderex.sdk.pay.http;

import com.dorderex.sdk.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server fails
     * after about 15 seconds in each phase.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET sends the params in the query string, any other method as a POST form body.
     *
     * @return the response body
     * @throws IOException on a network error or a status other than 2xx
     */
    public static String execute(RequestEntity entity) throws IOException {
        String params = toUrlEncodedFormParams(entity.getParams());
        boolean isGet = entity.getMethod() == HttpMethod.GET;
        String url = entity.getUrl();
        if (isGet && params.length() > 0) {
            // Keeps any query already in the URL: "a?x=1" with params "b=2" becomes "a?x=1&b=2",
            // while "a" becomes "a?b=2".
            url += (url.contains("?") ? "&" : "?") + params;
        }
        Log.d("HttpHelper", "request " + url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (!isGet) {
                // Every method other than GET is sent as POST, even with no params, and then the
                // body is empty.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // Reports the URL as the entity gave it, without the GET query appended.
                throw new IOException("HTTP " + code + " from " + entity.getUrl());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return k=v&k2=v2, each value URL-encoded; "" for no params
     */
    public static String toUrlEncodedFormParams(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Keys are written as given and only values are encoded, so {"a": "x y"} gives
                // a=x+y; a null value becomes "a=".
                builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
            }
        }
        return builder.toString();
    }

    private static String encode(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
