/*
 * Read-only profile fields returned as text, plus an avatar Drawable, the only value that
 * setAvatar can change after the profile is built.
 */
package galmevel.weibo;

import android.graphics.drawable.Drawable;

/**
 * A user's profile as a microblog service returns it; counts are kept as the reply's text.
 */
public interface LoginResult
{
    String getFollowersCount();

    String getFollowingCount();

    String getLocation();

    String getAvatarUrl();

    String getNickname();

    String getPostCount();

    String getAccount();

    String getGender();

    String getIntroduction();

    Drawable getAvatar();

    void setAvatar(Drawable avatar);
}
