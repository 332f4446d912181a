/*
 * Declares the calls the app's Weibo screens make against either service, so the same code can
 * drive both SinaWeiboApi and TencentWeibo. KeywordPostsLoadTask sets the logged-in session's
 * token pair through setOAuthToken before it searches.
 */
package galmevel.weibo.api;

import galmevel.weibo2.WeiboException;

/**
 * A microblog API client signed in as one user: SinaWeiboApi or TencentWeibo. Each call returns
 * the service's JSON reply and throws a WeiboException carrying the service's error code.
 */
public abstract class WeiboApi {

    /**
     * Callers set the user's token pair here before sending requests, as KeywordPostsLoadTask
     * does.
     */
    public abstract void setOAuthToken(String token, String tokenSecret);

    public abstract String postStatus(String status) throws WeiboException;

    // Posts status with url appended, e.g. a micro-video link.
    public abstract String postStatusWithAppend(String status, String url) throws WeiboException;

    public abstract String commentStatus(String statusId, String comment) throws WeiboException;

    public abstract String repostStatus(String statusId, String status) throws WeiboException;

    /**
     * Needs both the status id and the id of the comment being answered.
     */
    public abstract String replyComment(String statusId, String commentId, String comment)
            throws WeiboException;

    public abstract String getUserShow(String user) throws WeiboException;

    public abstract String followUser(String user) throws WeiboException;

    public abstract String unfollowUser(String user) throws WeiboException;

    public abstract String getComments(String statusId) throws WeiboException;

    /**
     * The only call that answers with a boolean rather than the service's JSON reply.
     */
    public abstract boolean isFollowing(String user) throws WeiboException;

    /**
     * Returns the raw JSON search reply; KeywordPostsLoadTask reaches it through
     * WeiboService.searchPosts.
     */
    public abstract String searchStatuses(String query) throws WeiboException;
}
