/*
 * Builds a comment record from one JSON element of a comment listing, reading one of two field
 * layouts chosen by the isSina flag. Only the constructor writes the fields. A getter returns null
 * for any key that was absent or JSON null, and for any field after the key where a JSONException
 * stopped parsing. WeiboService.fetchComments creates these, and replyToComment passes getStatusId
 * and getCommentId back to the API.
 */
package galmevel.weibo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class Comment
{
    private String authorName;
    private String authorId;
    private String commentId;
    private String statusId;
    private String text;
    private String createdTime;
    /**
     * Each instance has its own formatter; the pattern has no year and uses the default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public Comment(JSONObject data, boolean isSina)
    {
        try {
            if (isSina)
            {
                if (!data.isNull("text"))
                    text = data.getString("text");

                if (!data.isNull("user"))
                {
                    // Both reads use the same user object. If "user" has no "name", the read
                    // throws before authorId is set, so authorId, createdTime, commentId and
                    // statusId all stay null.
                    authorName = data.getJSONObject("user").getString("name");
                    authorId = data.getJSONObject("user").getString("id");
                }

                // created_at goes to the string-parsing Date constructor; text it cannot parse
                // throws IllegalArgumentException, which the JSONException catch does not cover.
                if (!data.isNull("created_at"))
                    createdTime = dateFormat.format(new Date(data.getString("created_at")));

                if (!data.isNull("id"))
                    commentId = data.getString("id");

                if (!data.isNull("status"))
                    statusId = data.getJSONObject("status").getString("id");
            }
            else
            {
                if (!data.isNull("text"))
                    text = data.getString("text");

                if (!data.isNull("nick"))
                    authorName = data.getString("nick");

                // timestamp is in seconds, and multiplying by 1000 gives the milliseconds that
                // format expects, e.g. "60" becomes 60000. A non-numeric value throws
                // NumberFormatException, which the catch does not cover.
                if (!data.isNull("timestamp"))
                    createdTime = dateFormat.format(Long.parseLong(data.getString("timestamp")) * 1000);

                if (!data.isNull("name"))
                    authorId = data.getString("name");

                if (!data.isNull("id"))
                    commentId = data.getString("id");

                if (!data.isNull("source"))
                    statusId = data.getJSONObject("source").getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getAuthorName()
    {
        return authorName;
    }

    public final String getText()
    {
        return text;
    }

    public final String getCreatedTime()
    {
        return createdTime;
    }

    public final String getAuthorId()
    {
        return authorId;
    }

    public final String getCommentId()
    {
        return commentId;
    }

    public final String getStatusId()
    {
        return statusId;
    }
}
