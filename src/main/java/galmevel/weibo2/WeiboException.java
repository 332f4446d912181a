/*
 * Unchecked base for microblog API failures, built from a cause or a message; each subclass
 * supplies the numeric error code.
 */
package galmevel.weibo2;

/**
 * An error reply or a failed call of a microblog API. Unchecked; each subclass reads the
 * service's own error code.
 */
public abstract class WeiboException extends RuntimeException {

    public WeiboException(Exception cause) {
        super(cause);
    }

    public WeiboException(String message) {
        super(message);
    }

    public abstract int getErrorCode();
}
