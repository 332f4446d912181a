/*
 * Holds one post in either of two shapes: a record from the app's own server post list, or a
 * status returned by a weibo API search. The one-argument constructor copies each server key it
 * finds. The two-argument constructor picks Sina or Tencent field names by the API object's
 * runtime type and sets sourceType to 1 or 2. In both, a JSONException ends parsing at the failing
 * key, leaving later fields null or 0. WeiboService reads the ids and names when forwarding or
 * commenting; thumbnail, stepOn, propUp and commentsCount can be changed later through setters.
 */
package galmevel.weibo;

import android.graphics.drawable.Drawable;

import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo.api.WeiboApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboPost
{
    private String microUrl;
    private String weiboPostId;
    private String weiboUserId;
    private String programName;
    private String image;
    private String deviceId;
    private String postId;
    private String nickName;
    private String hitsCount;
    private String cpId;
    private String content;
    private String videoName;
    private String videoId;
    private String toWeibo;
    private String accountId;
    private String comment;
    private String microVid;
    private String refPostId;
    private String status;
    private int stepOn;
    private int propUp;
    private int sourceType;
    /**
     * Only the API constructor fills commentsCount and repostsCount; server records leave both at
     * 0.
     */
    private int commentsCount = 0;
    private int repostsCount = 0;
    /**
     * Epoch milliseconds, boxed so it stays null when a server record has no create_time; the Sina
     * path stores 0 when the date cannot be split.
     */
    private Long createTime;
    private String createTimeText;
    /**
     * Per-instance formatter giving month-day hour:minute in the default time zone, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private Drawable thumbnail;

    /**
     * Server-record constructor: every key is optional, and a key that is absent or JSON null
     * leaves its field unset.
     */
    public WeiboPost(JSONObject post)
    {
        try {
            if (!post.isNull("micro_url"))
                microUrl = post.getString("micro_url");

            if (!post.isNull("weibo_post_id"))
                weiboPostId = post.getString("weibo_post_id");

            if (!post.isNull("weibo_userid"))
                weiboUserId = post.getString("weibo_userid");

            if (!post.isNull("program_name"))
                programName = post.getString("program_name");

            if (!post.isNull("image"))
                image = post.getString("image");

            if (!post.isNull("device_id"))
                deviceId = post.getString("device_id");

            if (!post.isNull("post_id"))
                postId = post.getString("post_id");

            if (!post.isNull("hits_count"))
                hitsCount = post.getString("hits_count");

            if (!post.isNull("nick_name"))
                nickName = post.getString("nick_name");

            if (!post.isNull("cp_id"))
                cpId = post.getString("cp_id");

            if (!post.isNull("content"))
                content = post.getString("content");

            if (!post.isNull("video_name"))
                videoName = post.getString("video_name");

            if (!post.isNull("toweibo"))
                toWeibo = post.getString("toweibo");

            if (!post.isNull("create_time"))
            {
                // create_time holds seconds, and multiplying by 1000 gives milliseconds, e.g. "1"
                // becomes 1000. A non-numeric value throws NumberFormatException, which the catch
                // does not cover.
                createTime = Long.parseLong(post.getString("create_time")) * 1000;
                createTimeText = dateFormat.format(createTime);
            }

            if (!post.isNull("video_id"))
                videoId = post.getString("video_id");

            if (!post.isNull("user_id"))
                accountId = post.getString("user_id");

            if (!post.isNull("comment"))
                comment = post.getString("comment");

            if (!post.isNull("ref_post_id"))
                refPostId = post.getString("ref_post_id");

            if (!post.isNull("micro_vid"))
                microVid = post.getString("micro_vid");

            // The server's "weibo" number becomes sourceType, which forwardPost sends back when it
            // records a repost.
            if (!post.isNull("weibo"))
                sourceType = post.getInt("weibo");

            if (!post.isNull("status"))
                status = post.getString("status");

            if (!post.isNull("step_on"))
                stepOn = post.getInt("step_on");

            if (!post.isNull("prop_up"))
                propUp = post.getInt("prop_up");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * API-status constructor. The two instanceof tests are separate, so an api of neither type
     * leaves every field unset.
     */
    public WeiboPost(JSONObject post, WeiboApi api)
    {
        try {
            if(api instanceof  SinaWeiboApi) {
                weiboPostId = post.getString("id");
                content = post.getString("text");

                weiboUserId = post.getJSONObject("user").getString("id");
                image = post.getJSONObject("user").getString("profile_image_url");
                nickName = post.getJSONObject("user").getString("screen_name");

                // created_at fields: month name, day, time and year are the 2nd, 3rd, 4th and 6th
                Date parsedDate=null;
                String sinaDate = post.getString("created_at");
                if(sinaDate!=null){
                    // Worked example: "Tue May 31 17:46:55 +0800 2011" splits into six tokens,
                    // giving zone GMT+0800, month "05", day 31, time 17:46:55 and year 2011.
                    String[] dateFieldArray=sinaDate.split(" ");
                    if(dateFieldArray.length >= 6){
                        // The fifth field is the post's offset (e.g. +0800); the time is taken in it.
                        Calendar cal = Calendar.getInstance();
                        // If the TimeZone lookup does not recognise the zone id, it falls back to
                        // GMT.
                        cal.setTimeZone(TimeZone.getTimeZone("GMT" + dateFieldArray[4]));
                        String monthStr = "00";
                        String month=dateFieldArray[1].toUpperCase();
                        // Only the first three letters count, case-insensitively, so "may" and
                        // "MAY" both give "05". An unmatched name keeps "00", which leaves mm at
                        // -1 below, and the default lenient Calendar then resolves that to
                        // December of the previous year.
                        if(month.startsWith("JAN"))monthStr = "01";
                        else if(month.startsWith("FEB"))monthStr = "02";
                        else if(month.startsWith("MAR"))monthStr = "03";
                        else if(month.startsWith("APR"))monthStr = "04";
                        else if(month.startsWith("MAY"))monthStr = "05";
                        else if(month.startsWith("JUN"))monthStr = "06";
                        else if(month.startsWith("JUL"))monthStr = "07";
                        else if(month.startsWith("AUG"))monthStr = "08";
                        else if(month.startsWith("SEP"))monthStr = "09";
                        else if(month.startsWith("OCT"))monthStr = "10";
                        else if(month.startsWith("NOV"))monthStr = "11";
                        else if(month.startsWith("DEC"))monthStr = "12";
                        String[] hms = dateFieldArray[3].split(":");
                        int year = Integer.parseInt(dateFieldArray[5]);
                        int monthnum = Integer.parseInt(monthStr);
                        int day = Integer.parseInt(dateFieldArray[2]);
                        int hourOfDay = Integer.parseInt(hms[0]);
                        int minute =  Integer.parseInt(hms[1]);
                        // Seconds are optional: a time of "17:46" sets second to 0.
                        int second =  hms.length>2?Integer.parseInt(hms[2]):0;
                        int mm = -1;
                        // Converts the 1-based month to Calendar's 0-based constant, e.g. 5
                        // becomes Calendar.MAY.
                        switch(monthnum){
                          case 1: mm = Calendar.JANUARY; break;
                          case 2: mm = Calendar.FEBRUARY; break;
                          case 3: mm = Calendar.MARCH; break;
                          case 4: mm = Calendar.APRIL; break;
                          case 5: mm = Calendar.MAY; break;
                          case 6: mm = Calendar.JUNE; break;
                          case 7: mm = Calendar.JULY; break;
                          case 8: mm = Calendar.AUGUST; break;
                          case 9: mm = Calendar.SEPTEMBER; break;
                          case 10: mm = Calendar.OCTOBER; break;
                          case 11: mm = Calendar.NOVEMBER; break;
                          case 12: mm = Calendar.DECEMBER; break;
                        }

                        cal.set(year, mm, day, hourOfDay, minute, second);
                        // Calendar.getInstance starts from the current time, so without this the
                        // millisecond field would carry over from it.
                        cal.set(Calendar.MILLISECOND, 0);
                        parsedDate=cal.getTime();
                    }
                }
                if(parsedDate!=null){
                    createTimeText = dateFormat.format(parsedDate);
                    createTime = parsedDate.getTime();
                }else{
                    // With fewer than six tokens the post gets an empty time text and a createTime
                    // of 0.
                    createTimeText="";
                    createTime = 0L;
                }

                // These are read after the date. A missing reposts_count throws here, leaving
                // commentsCount and sourceType at 0.
                repostsCount = post.getInt("reposts_count");
                commentsCount = post.getInt("comments_count");
                sourceType = 1;
            }

            if(api instanceof TencentWeibo) {
                weiboPostId = post.getString("id");
                content = post.getString("text");

                weiboUserId = post.getString("name");
                // The Tencent "head" value with "/50" appended, as TencentUser does for avatars.
                image = post.getString("head")+"/50";
                nickName = post.getString("nick");

                // timestamp is in seconds, and multiplying by 1000 gives milliseconds for
                // createTime and its text.
                createTime = Long.parseLong(post.getString("timestamp")) * 1000;
                createTimeText = dateFormat.format(createTime);

                // Tencent's "count" is taken as the repost count and "mcount" as the comment
                // count.
                repostsCount = post.getInt("count");
                commentsCount = post.getInt("mcount");
                sourceType = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getMicroUrl()
    {
        return microUrl;
    }

    public final String getWeiboPostId()
    {
        return weiboPostId;
    }

    public final String getWeiboUserId()
    {
        return weiboUserId;
    }

    public final String getProgramName()
    {
        return programName;
    }

    public final String getImage()
    {
        return image;
    }

    public final String getDeviceId()
    {
        return deviceId;
    }

    public final String getPostId()
    {
        return postId;
    }

    public final String getNickName()
    {
        return nickName;
    }

    public final String getCpId()
    {
        return cpId;
    }

    public final String getContent()
    {
        return content;
    }

    public final String getVideoName()
    {
        return videoName;
    }

    public final String getCreateTimeText()
    {
        return createTimeText;
    }

    public final String getVideoId()
    {
        return videoId;
    }

    public final String getMicroVid()
    {
        return microVid;
    }

    /**
     * The API constructor gives 1 for Sina and 2 for Tencent; a server record gives whatever
     * "weibo" held, or 0 if it was absent.
     */
    public final int getSourceType()
    {
        return sourceType;
    }

    public final Drawable getThumbnail()
    {
        return thumbnail;
    }

    public final void setThumbnail(Drawable thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public final void setCommentsCount(int count)
    {
        commentsCount = count;
    }

    public final void setPropUp(int count)
    {
        propUp = count;
    }

    public final void setStepOn(int count)
    {
        stepOn = count;
    }

    /**
     * Returns null for a server record without create_time, so callers must check before unboxing.
     */
    public final Long getCreateTime()
    {
        return createTime;
    }

    public final int getPropUp()
    {
        return propUp;
    }

    public final int getStepOn()
    {
        return stepOn;
    }
}
