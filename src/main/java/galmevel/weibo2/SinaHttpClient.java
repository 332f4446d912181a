/*
 * Sends Sina requests signed in the Authorization header by OAuthSigner, which is created once per
 * client with the app's consumer pair. postWithParam and getWithParams go through doRequest, which
 * sends a form POST or a GET and joins the reply into one string. signAndUpload signs the text
 * fields and hands them, with the picture, to uploadMultipart. Until setToken runs, auth is null
 * and requests are signed by the app alone. Every failure, including a non-200 reply, leaves as
 * ResponseException.
 */
package galmevel.weibo2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public final class SinaHttpClient {

    private String requestTokenUrl;
    private String accessTokenUrl;
    private OAuthSigner signer;
    /**
     * Replaced on each setToken call and read at every sign call, so a new token applies from the
     * next request on.
     */
    private Auth auth;

    public SinaHttpClient() {
        requestTokenUrl = "http://api.t.sina.com.cn/oauth/request_token";
        accessTokenUrl = "http://api.t.sina.com.cn/oauth/access_token";
    }

    public final void setToken(String token, String tokenSecret) {
        auth = new SinaOAuth(token, tokenSecret);
    }

    /**
     * post the request, with the source parameter added
     * 
     * @param url request url
     * @param param optional parameter; the source parameter is always added
     * @return the response body
     * @throws ResponseException
     */
    public final String postWithParam(String url, Param param) throws ResponseException {
        ArrayList<Param> params = new ArrayList<Param>();
        if (param != null)
            params.add(param);
        params.add(new Param("source", SinaWeiboApi.source));
        // Always a POST, even when param is null, so the body holds at least the source field.
        return doRequest(url, params, "POST");
    }

    public final String getWithParams(String url, ArrayList<Param> params) throws ResponseException {

        // Non-empty params switch to POST and get source appended to the caller's own list. An
        // empty list skips source, yet doRequest still posts because the list is not null; only
        // null gives a GET without source.
        String method = "GET";
        if (params != null && params.size() > 0) {
            method = "POST";
            params.add(new Param("source", SinaWeiboApi.source));
        }
        return doRequest(url, params, method);
    }

    private String doRequest(String url, ArrayList<Param> params, String httpMethod) throws ResponseException {
        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        OutputStream dos = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 20 seconds to connect and 120 seconds to read, twice HttpRequest's read limit.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(120000);
            connection.setDoInput(true);
            // Created on first use and kept, since the consumer pair never changes.
            if (signer == null)
                signer = new OAuthSigner(SinaWeiboApi.source, SinaWeiboApi.appSecret);
            // This is done before signing so the signed method matches the sent one, because the
            // method is part of the base string.
            if (params != null)
                httpMethod = "POST";
            // params go to the signer too, so the form fields, source included, are covered by the
            // signature.
            String authorization = signer.sign(httpMethod, url, params, auth);
            connection.addRequestProperty("Authorization", authorization);
            // gzip is requested here and undone below when the reply is marked with
            // Content-Encoding gzip.
            connection.addRequestProperty("Accept-Encoding", "gzip");

            // Fixed client identity headers, sent with every doRequest call.
            connection.addRequestProperty("User-Agent", "weibo4j http://open.t.sina.com.cn/ /2.0.10");
            connection.addRequestProperty("X-Weibo-Client-URL", "http://open.t.sina.com.cn/-2.0.10.xml");
            connection.addRequestProperty("X-Weibo-Client-Version", "2.0.10");

            // After the line above, this branch runs for any non-null params or an explicit POST;
            // a POST without params sends an empty body.
            if (params != null || "POST".equals(httpMethod)) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                String query = "";
                if (params != null)
                    query = buildQuery(params);
                // Content-Length is taken from the UTF-8 bytes, not the string length, because a
                // Chinese character takes more than one byte.
                byte[] content = query.getBytes("UTF-8");
                // set the header params
                connection.setRequestProperty("Content-Length", Integer.toString(content.length));
                dos = connection.getOutputStream();
                dos.write(content);
                dos.flush();
                dos.close();
            } else if ("DELETE".equals(httpMethod)) {
                connection.setRequestMethod("DELETE");
            } else {
                connection.setRequestMethod("GET");
            }
            // Non-200 replies are read from the error stream so their text can go into the
            // exception.
            int ret = connection.getResponseCode();
            if (ret == 200) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            // gzip is unwrapped only when the server marks it; any other reply is read as is.
            if (inputStream != null && "gzip".equals(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine drops line breaks, so a body of "a" and "b" on two lines comes back as
            // "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            if (dos != null)
                dos.close();
            inputStream.close();
            reader.close();
            connection.disconnect();
            // This throw is caught by the catch below and wrapped again, so callers always get a
            // ResponseException built from another exception.
            if (ret != 200) {
                throw new ResponseException(sb.toString());
            }
        } catch (Exception e) {
            // Every failure is printed and rethrown as ResponseException, so callers handle a
            // single type; this includes a null error stream, which makes the reader constructor
            // throw.
            e.printStackTrace();
            throw new ResponseException(e);
        } finally {
            // Closes whatever is still open after a failure; on success the streams were already
            // closed above.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (reader != null)
                    reader.close();
                if (dos != null)
                    dos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Signs as POST over params only, so the picture bytes are not part of the signature. The same
     * params then become the multipart text fields, so the signed and the sent fields match.
     */
    public final String signAndUpload(String url, ArrayList<Param> params, final FilePart file, String fileName) {
        if (signer == null)
            signer = new OAuthSigner(SinaWeiboApi.source, SinaWeiboApi.appSecret);
        String authorization = signer.sign("POST", url, params, auth);

        return uploadMultipart(url, params, file.getBytes(), fileName, authorization);
    }

    /**
     * params must be non-null, since its size is read without a check. Text parts come first, then
     * one file part, then the closing boundary.
     */
    private static String uploadMultipart(final String url, final ArrayList<Param> params,
            final byte[] content,
            final String fileName,
            final String authorization) {

        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        OutputStream dos = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 设置连接参数
            connection.setDoInput(true); // 打开输入流，以便从服务器获取数据
            connection.setDoOutput(true); // 打开输出流，以便向服务器提交数据
            connection.setUseCaches(false); // 不使用缓存
            connection.setRequestMethod("POST");
            // 设置请求头中的信息
            final String CONTENT_TYPE = "multipart/form-data";
            // Also placed in the Content-Type header; both uses take this same string.
            final String BOUNDARY = "--------------et567z";
            connection.setRequestProperty("Content-Type",
                    new StringBuilder(CONTENT_TYPE).append(";boundary=").append(BOUNDARY).toString());

            // The header is computed by signAndUpload, and nothing is signed in this method.
            connection.setRequestProperty("Authorization", authorization);

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < params.size(); ++i) {
                final Param paramter = params.get(i);
                stringBuilder.append("--").append(BOUNDARY).append("\r\n");
                stringBuilder.append("Content-Disposition: form-data; name=\""
                        + paramter.getName() + "\"\r\n");
                stringBuilder.append("Content-Type: text/plain;charset=UTF-8\r\n");
                stringBuilder.append("Content-Transfer-Encoding: 8bit\r\n\r\n"); // 参数头设置完以后需要两个换行，然后才是参数内容
                // Values are written raw as multipart text, not URL-encoded.
                stringBuilder.append(paramter.getValue());
                stringBuilder.append("\r\n");
            }

            // 获得输出流，向服务器写入数据
            dos = new DataOutputStream(connection.getOutputStream());
            dos.write(stringBuilder.toString().getBytes("UTF-8"));

            String mime = MimeUtil.getMimeType(fileName);

            stringBuilder = new StringBuilder();
            stringBuilder.append("--").append(BOUNDARY).append("\r\n");
            // The part is always named pic with the file name "pic", so fileName decides only the
            // Content-Type, through MimeUtil above.
            stringBuilder.append("Content-Disposition: form-data;name=\"pic\";filename=\"pic\"\r\n");
            final String file_type = "Content-Type: " + mime + "; charset=UTF-8\r\n";
            stringBuilder.append(file_type).append(
                    "Content-Transfer-Encoding: binary\r\n\r\n");
            dos.write(stringBuilder.toString().getBytes());
            // The picture bytes are written unchanged, followed by the CRLF that comes before the
            // closing boundary.
            dos.write(content, 0, content.length);
            dos.write("\r\n".getBytes());
            // 写上结尾标识
            dos.write("--".concat(BOUNDARY).concat("--\r\n").getBytes());
            dos.flush();

            connection.connect();// 与服务器接连接
            // 判断连接是否成功，如果返回200，则表示成功，否则为失败
            int ret = connection.getResponseCode();
            if (ret == 200) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            if (inputStream != null && "gzip".equals(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            dos.close();
            inputStream.close();
            connection.disconnect();
            if (ret != 200) {
                // This plain Exception is turned into a ResponseException by the catch below, like
                // any I/O failure.
                throw new Exception(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (reader != null)
                    reader.close();
                if (dos != null)
                    dos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static String buildQuery(ArrayList<Param> params) throws ResponseException {
        // Form encoding in list order, not sorted, with spaces as '+', e.g. status "a b" then
        // source "k" gives "status=a+b&source=k".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.size(); i++) {
            if (i != 0) {
                buffer.append("&");
            }
            try {
                buffer.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                throw new ResponseException(uee);
            }
        }
        return buffer.toString();
    }
}
