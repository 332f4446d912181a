/*
 * Sends Tencent requests and turns each reply into either its body text or an ApiException.
 * execute and postWithFile build the request, take a connection from open and pass it to send, or
 * to read for GETs. This keeps the timeouts and the error decoding in one place. The class holds
 * no state besides the fixed multipart boundary, so one instance can serve many calls.
 */
package galmevel.weibo2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tencent Weibo calls over HttpURLConnection: GET with the query, POST as a form, pictures as
 * multipart. A reply whose ret is not 0 throws ApiException with its errcode.
 */
public final class HttpRequest {

    /**
     * Separates postWithFile's parts; the same constant goes into the Content-Type header, so the
     * two uses stay identical.
     */
    private static final String BOUNDARY = "----galmevel0boundary";

    /**
     * Without auth (not signed in) the parameters go unsigned.
     */
    public final String execute(String url, String method, RequestParams auth, List<Param> params)
            throws ApiException {
        String query;
        if (auth != null) {
            TencentOAuth oauth = new TencentOAuth();
            StringBuffer buffer = new StringBuffer();
            // getOAuthUrl returns the URL to call and writes the signed query into buffer, and the
            // signature is then read from this same TencentOAuth object.
            url = oauth.getOAuthUrl(url, method, auth.appKey, auth.appSecret, auth.accessToken,
                    auth.accessTokenSecret, auth.openKey, auth.openId, params, buffer);
            query = buffer + "&oauth_signature=" + OAuthSigner.encode(oauth.getSignature());
        } else {
            // Unsigned parameters are encoded and sorted as in an OAuth base string, e.g. b=2 and
            // a=1 give "a=1&b=2".
            query = OAuthSigner.toQuery(params);
        }
        try {
            // GET puts the query on the URL; any other method value is sent as a POST form body in
            // UTF-8.
            if ("GET".equals(method))
                return read(open(url + "?" + query));
            HttpURLConnection connection = open(url);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return send(connection, query.getBytes("UTF-8"));
        } catch (IOException e) {
            // Network failures get code -1 and the exception text as the message.
            throw new ApiException(-1, e.toString());
        }
    }

    /**
     * Posts the signed query's parameters and oauth_signature as form fields, and data as the
     * file field "pic".
     */
    public final String postWithFile(String url, String query, String signature, String fileName,
            byte[] data) throws ApiException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The signature is appended as one more pair before splitting, so it becomes a form
            // field like the others. Each pair splits at its first '=' and both halves are
            // URL-decoded, e.g. "a=b%20c" becomes field a with value "b c".
            for (String pair : (query + "&oauth_signature=" + OAuthSigner.encode(signature)).split("&")) {
                int eq = pair.indexOf('=');
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + URLDecoder.decode(pair.substring(0, eq), "UTF-8") + "\"\r\n\r\n"
                        + URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n").getBytes("UTF-8"));
            }
            // The file part comes after all text fields, and its Content-Type follows the file
            // name's extension through MimeUtil.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
                    + fileName + "\"\r\nContent-Type: " + MimeUtil.getMimeType(fileName) + "\r\n\r\n")
                    .getBytes("UTF-8"));
            body.write(data);
            // The closing boundary carries the extra trailing "--" that ends a multipart body.
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection connection = open(url);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The whole body is built in memory first, so send knows its exact length.
            return send(connection, body.toByteArray());
        } catch (IOException e) {
            throw new ApiException(-1, e.toString());
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 20 seconds to connect and 60 seconds to read, for every request this class makes.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(60000);
        return connection;
    }

    private static String send(HttpURLConnection connection, byte[] body) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed-length mode streams the body with a known Content-Length instead of buffering or
        // chunking it.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        // The output is closed before reading, so the response is requested only after the whole
        // body is written.
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Non-200 replies are still read, from the error stream, so their JSON error can be
        // decoded; a null error stream leaves the body empty.
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
            in.close();
        }
        connection.disconnect();
        String body = bytes.toString("UTF-8");
        // The code starts as 0 for status 200 and as the HTTP status otherwise. A JSON ret other
        // than 0 replaces it with errcode, or with ret when errcode is missing or 0, and a body
        // that is not JSON keeps the status code. Examples: 200 with ret 3 and errcode 13 throws
        // 13, 200 with ret 4 and no errcode throws 4, and 500 with a non-JSON body throws 500.
        int code = status == 200 ? 0 : status;
        try {
            JSONObject json = new JSONObject(body);
            int ret = json.optInt("ret");
            if (ret != 0)
                code = json.optInt("errcode") != 0 ? json.optInt("errcode") : ret;
        } catch (JSONException e) {
        }
        // A 200 JSON reply with ret 0, or with no ret at all since optInt gives 0 for a missing
        // key, is returned as is.
        if (code != 0)
            throw new ApiException(code, body);
        return body;
    }
}
