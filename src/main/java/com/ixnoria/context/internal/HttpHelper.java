/*
 * Builds the whole request in memory, sends it over HttpURLConnection, and returns the 2xx
 * response body as UTF-8 text; any other status becomes an IOException. The same encoded query
 * serves as the URL query of a GET and as the form body of any other method.
 */
package com.ixnoria.context.internal;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls for the legacy client: the Bundle's values go in the query of a GET, or as a
 * form body otherwise.
 */
public class HttpHelper {

    public static String request(String url, String httpMethod, Bundle params)
            throws MalformedURLException, IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        // A null method means GET.
        boolean isGet = httpMethod == null || httpMethod.equalsIgnoreCase("GET");
        if (isGet && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(isGet ? "GET" : httpMethod.toUpperCase());
            // Connecting may take up to 30 s, and each read may wait up to 60 s.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(60 * 1000);
            // Non-GET methods always send a body, which is empty when there are no params.
            if (!isGet) {
                byte[] body = query.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the status class: 204 / 100 is 2 and passes, 404 / 100
            // is 4 and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            InputStream is = connection.getInputStream();
            try {
                return new String(HttpUtils.readBytes(is), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } finally {
            // Runs even after an exception, so the connection is always disconnected.
            connection.disconnect();
        }
    }
}
