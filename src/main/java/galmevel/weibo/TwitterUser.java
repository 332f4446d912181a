/*
 * Parses a top-level JSON user object into the LoginResult view that WeiboService.fetchUserProfile
 * builds for SinaWeiboApi. Keys are read in a fixed order, and a JSONException ends parsing at the
 * failing key. With no "gender" key, for example, only id is parsed and every later field keeps
 * its default. The avatar drawable is supplied only through setAvatar.
 */
package galmevel.weibo;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TwitterUser
        implements LoginResult
{
    private String id = "0";
    private String screenName = "";
    private String location = "";
    /**
     * description defaults to null, so getIntroduction returns null when parsing stops before it.
     */
    private String description = null;
    private String profileImageUrl = "";
    private String followersCount = "";
    private String friendsCount = "";
    private String statusesCount = "";
    private String favouritesCount = "";
    private String gender = "n";
    private Drawable avatar;

    public TwitterUser(String data)
    {
        try
        {
            JSONObject json = new JSONObject(data);
            id = json.getString("id");
            // gender is copied as the response's own string, without the numeric mapping that
            // TencentUser applies.
            gender = json.getString("gender");
            screenName = json.getString("screen_name");
            location = json.getString("location");
            description = json.getString("description");
            profileImageUrl = json.getString("profile_image_url");
            followersCount = json.getString("followers_count");
            friendsCount = json.getString("friends_count");
            statusesCount = json.getString("statuses_count");
            favouritesCount = json.getString("favourites_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getFollowersCount()
    {
        return followersCount;
    }

    /**
     * The interface names map onto this response's keys: following comes from friends_count, and
     * getPostCount returns statuses_count.
     */
    @Override
    public final String getFollowingCount()
    {
        return friendsCount;
    }

    @Override
    public final String getLocation()
    {
        return location;
    }

    @Override
    public final String getAvatarUrl()
    {
        return profileImageUrl;
    }

    @Override
    public final String getNickname()
    {
        return screenName;
    }

    @Override
    public final String getPostCount()
    {
        return statusesCount;
    }

    @Override
    public final String getAccount()
    {
        return id;
    }

    @Override
    public final String getGender()
    {
        return gender;
    }

    @Override
    public final String getIntroduction()
    {
        return description;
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
