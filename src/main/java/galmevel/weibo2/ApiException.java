/*
 * Built by HttpRequest; when an error reply is not JSON the code is the HTTP status, for example
 * 500.
 */
package galmevel.weibo2;

/**
 * A Tencent Weibo error: the reply's errcode (13 repeated post, 8 content too long), or -1 when
 * the call itself failed.
 */
public final class ApiException extends WeiboException {

    private int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public final int getErrorCode() {
        return errorCode;
    }
}
