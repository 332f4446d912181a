package galmevel.weibo2;

public final class SinaOAuth extends AuthBase {

    public SinaOAuth(String consoumerKey, String consoumerSecret) {
        super(consoumerKey, consoumerSecret);
    }
}
