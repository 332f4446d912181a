/*
 * Name and value pair used by OAuthSigner, HttpRequest and SinaHttpClient; the one-argument
 * constructor leaves the value null, which OAuthSigner.encode turns into an empty string.
 */
package galmevel.weibo2;

/**
 * One request parameter; a value left null is sent empty.
 */
public final class Param {

    private String name;
    private String value;

    public Param(String name) {
        this.name = name;
    }

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
