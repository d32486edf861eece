/*
 * Shared I/O helpers: a GET that returns the body as bytes, and the stream reader that the POST
 * helper and the raw-resource loader also use.
 */
package org.quatatro.wxpay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    /**
     * Governs stack traces only; failures return null or "" whether it is on or off.
     */
    public static boolean isLogDebug = false;

    /** The body of a GET of url, or null on failure. */
    public static byte[] httpGet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // No status check is made; a status of 400 or above makes getInputStream throw, and
            // the method returns null.
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            if (isLogDebug) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Reads stream to its end and closes it. */
    public static byte[] readAll(InputStream stream) throws Exception {
        // The stream passed in is closed even when read throws.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end and never 0 with a 4096-byte buffer, so the loop stops
            // only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
