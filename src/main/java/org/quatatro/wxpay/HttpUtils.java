/*
 * Sends one blocking POST, so callers must keep it off the main thread, where Android refuses
 * network access.
 */
package org.quatatro.wxpay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /** Posts data as the body of a request to url; the answer's body, or "" on failure. */
    public static String submitPostData(String url, String data) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds, and the method then returns "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // try-with-resources closes the request body before the reply is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data.getBytes("UTF-8"));
            }
            // Status 400 or above makes getInputStream throw, which lands in the catch; readAll
            // closes the stream.
            return new String(Util.readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            if (Util.isLogDebug) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
