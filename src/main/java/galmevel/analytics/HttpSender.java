/*
 * Sends one analytics record as an HTTP POST form and reports the outcome as a status code. send
 * joins the map's entries into one UTF-8, url-encoded body in the map's iteration order. It then
 * posts the body over a fresh connection, which is always disconnected before returning. Callers
 * get the server's status as returned, including error statuses, and every failure is folded into
 * -1 instead of an exception.
 */
package galmevel.analytics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts analytics records to the collecting server as url-encoded forms.
 */
final class HttpSender {

    /**
     * Posts every entry of params as a form field to url. Returns the HTTP status, or -1 when
     * the server cannot be reached.
     */
    static int send(String url, Map params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Separators go only between pairs, so an empty map gives an empty body of length
                // 0.
                if (form.length() > 0) {
                    form.append('&');
                }
                // String.valueOf turns a null key or value into "null"; encoding turns key "a b"
                // and value "é" into "a+b=%C3%A9".
                form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // The byte count of the encoded body, not its character count, is what the
            // fixed-length mode below must match.
            byte[] body = form.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both waits are capped at 30000 ms (30 s), so an unresponsive server ends in an
            // exception and -1 instead of blocking the caller.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The declared length must equal the bytes written, which is why body is built
            // completely before the connection opens.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return connection.getResponseCode();
        } catch (Exception e) {
            // Any failure, including a malformed url or an encoding or I/O error, is printed and
            // reported as -1.
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
