/*
 * Wraps HttpURLConnection for a GET, a form-encoded POST, a status-and-length probe and a redirect
 * lookup. Every request starts in open, which sets the timeouts and the method. get and post then
 * pass the connection to readBody, which returns the UTF-8 body, or null for status 400 and up,
 * and always disconnects. isPageOK and getRedirectLocation read only the status and headers and
 * disconnect in their own finally blocks. Each public method prints any exception and answers null
 * or false.
 */
package com.obvelin.t3musicplayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls for every web service the app uses. Each call answers null (or false) when the
 * address cannot be reached or the server answers with an error.
 */
class HttpUtils {
    /**
     * Milliseconds: 10 s to connect and 20 s between reads, applied to every request by open.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    static String get(String url) {
        try {
            HttpURLConnection connection = open(url, "GET");
            return readBody(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts the fields form-encoded; a null map posts no fields. */
    static String post(String url, Map<String, String> data) {
        try {
            HttpURLConnection connection = open(url, "POST");
            StringBuilder body = new StringBuilder();
            if (data != null) {
                for (Map.Entry<String, String> field : data.entrySet()) {
                    // '&' goes only between fields, so {a=1, b=x y} becomes a=1&b=x+y, in the
                    // map's iteration order.
                    if (body.length() > 0) body.append('&');
                    // A null value becomes the text "null", because String.valueOf(Object) turns
                    // null into that string.
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
            }
            // Must be set before getOutputStream. A null map still sends an empty body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The status is read only after the body is written and closed, since that response
            // belongs to this request.
            return readBody(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the address answers 200 with content: a known length above zero, or an unknown
     * length where the caller allows it.
     */
    static boolean isPageOK(String url, boolean allowUnknownSize) {
        if (url == null) return false;
        HttpURLConnection connection = null;
        try {
            connection = open(url, "GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            long length = connection.getContentLengthLong();
            // getContentLengthLong gives -1 when the length is unknown. A length of 0 is always
            // false, and -1 passes only with allowUnknownSize.
            return length > 0 || (length < 0 && allowUnknownSize);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The address a redirect points to, or null when the page does not redirect. */
    static String getRedirectLocation(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "GET");
            // Must be set before getResponseCode sends the request, or the redirect would be
            // followed and its Location header lost.
            connection.setInstanceFollowRedirects(false);
            // Sends the request. The code is ignored, so any response without a Location header
            // gives null.
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method);
        return connection;
    }

    private static String readBody(HttpURLConnection connection) throws Exception {
        try {
            // Responses of 400 and above return null without reading a body. Below that, the input
            // stream is read in full.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs even when reading throws, so callers never have to disconnect.
            connection.disconnect();
        }
    }
}
