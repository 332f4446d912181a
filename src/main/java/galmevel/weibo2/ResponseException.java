/*
 * Exception that keeps a raw response body, or the message of a wrapped exception, and derives a
 * numeric error code from it on demand. The named int constants are fixed codes that callers can
 * compare with getErrorCode's result. That result stays -1 when no code can be parsed.
 */
package galmevel.weibo2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseException extends WeiboException {
    public static final int RETURN400 = 400;
    public static final int RETURN401 = 401;
    public static final int RETURN403 = 403;
    public static final int RETURN404 = 404;
    public static final int RETURN500 = 500;
    public static final int RETURN503 = 503;
    public static final int RETURN304 = 304;
    public static final int ERROR40013 = 40013;
    public static final int ERROR40015 = 40015;
    public static final int ERROR40023 = 40023;
    public static final int ERROR40025 = 40025;
    public static final int ERROR40026 = 40026;
    public static final int ERROR40031 = 40031;
    public static final int ERROR40033 = 40033;
    public static final int ERROR40034 = 40034;
    public static final int ERROR40036 = 40036;
    public static final int ERROR40037 = 40037;
    public static final int ERROR40038 = 40038;
    public static final int ERROR40072 = 40072;
    public static final int ERROR40302 = 40302;
    public static final int ERROR40303 = 40303;
    public static final int ERROR40304 = 40304;
    public static final int ERROR40305 = 40305;
    public static final int ERROR40309 = 40309;
    private String body = null;
    /**
     * -1 means no code has been parsed yet. A successful parse in getErrorCode overwrites it, and
     * a later failed parse leaves the last stored value in place.
     */
    private int errorCode = -1;

    public ResponseException(Exception e) {
        super(e);
        // The wrapped exception's message serves as the body to parse. If that message is null,
        // getErrorCode returns -1 at once without parsing.
        body = e.getMessage();
    }

    public ResponseException(String body) {
        super(body);
        this.body = body;
    }

    // 从响应体的 "error" 字段中解析冒号前的错误码
    @Override
    public final int getErrorCode() {
        if (body == null)
            return errorCode;
        try {
            JSONObject json = new JSONObject(body);
            String error = json.getString("error");
            if (error != null) {
                int pos = error.indexOf(':');
                if (pos != -1) {
                    // Only the text before the first colon counts. For example, an error value of
                    // "123: bad request" trims to "123" and yields 123. A value with no colon
                    // leaves errorCode unchanged.
                    errorCode = Integer.parseInt(error.substring(0, pos).trim());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing error field or a non-numeric prefix is only logged, so the
            // caller gets whatever code was stored before.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return errorCode;
    }
}
