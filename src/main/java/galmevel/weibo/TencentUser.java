/*
 * Parses a user-profile response whose fields sit under a "data" object into the LoginResult view
 * that WeiboService.fetchUserProfile builds for TencentWeibo. Each field starts at a default and
 * the constructor overwrites the fields in order. A JSONException stops parsing at the failing
 * key, so fields before it hold parsed values and the rest keep their defaults. The avatar
 * drawable is never parsed; it is supplied only through setAvatar.
 */
package galmevel.weibo;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TencentUser
        implements LoginResult
{
    private String account = "0";
    private String nickname = "";
    private String location = "";
    private String avatarUrl = "";
    private String followersCount = "";
    private String followingCount = "";
    private String postCount = "";
    private String reserved = "";
    private String gender = "n";
    /**
     * Defaults to null rather than empty, so getIntroduction returns null when parsing stops
     * before this field.
     */
    private String introduction = null;
    private String verifyInfo = null;
    private Drawable avatar;

    public TencentUser(String data)
    {
        try
        {
            JSONObject respond = new JSONObject(data);
            // getJSONObject throws when "data" is missing or is not an object, and in that case
            // every field keeps its default.
            JSONObject user = respond.getJSONObject("data");
            if (user != null)
            {
                account = user.getString("name");
                nickname = user.getString("nick");
                location = user.getString("location");
                introduction = user.getString("introduction");
                if(!user.isNull("verifyInfo"))
                    verifyInfo = user.getString("verifyInfo");
                // The profile's "head" value with "/50" appended, e.g. a head of "h" gives "h/50".
                avatarUrl = user.getString("head") + "/50";
                followersCount = user.getString("fansnum");
                followingCount = user.getString("idolnum");
                postCount = user.getString("tweetnum");
                // sex values 0, 1 and 2 map to "n", "m" and "f"; any other number leaves gender at
                // its default "n".
                switch (user.getInt("sex"))
                {
                case 0:
                    gender = "n";
                    break;
                case 1:
                    gender = "m";
                    break;
                case 2:
                    gender = "f";
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getFollowersCount()
    {
        return followersCount;
    }

    @Override
    public final String getFollowingCount()
    {
        return followingCount;
    }

    @Override
    public final String getLocation()
    {
        return location;
    }

    @Override
    public final String getAvatarUrl()
    {
        return avatarUrl;
    }

    @Override
    public final String getNickname()
    {
        return nickname;
    }

    @Override
    public final String getPostCount()
    {
        return postCount;
    }

    @Override
    public final String getAccount()
    {
        return account;
    }

    @Override
    public final String getGender()
    {
        return gender;
    }

    @Override
    public final String getIntroduction()
    {
        return introduction;
    }

    @Override
    public final Drawable getAvatar()
    {
        return avatar;
    }

    @Override
    public final void setAvatar(Drawable avatar)
    {
        this.avatar = avatar;
    }
}
