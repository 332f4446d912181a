/*
 * Builds analytics records as string maps and queues them for sending in the background. The
 * constructor gathers the device's fixed details once: a generated device id kept in the "device"
 * preferences, the screen size, the network type, the IMEI kept in the "imei" preferences, and the
 * app version. Every track or report method fills the shared keys v, tt, n, id and sid, adds its
 * own keys, and passes the map to send, which queues a SendTask on a ThreadPool made on first use.
 * The methods share state through their call order. reportDeviceInfo sets loginTime, which
 * trackElapsed measures from. markStart and markEnd bracket a playback for trackPlayback.
 * eventCount grows with each trackPlayback, and trackSession reports it. trackElapsed clears the
 * session id and eventCount, so the next record starts a new session.
 */
package galmevel.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public final class Analytics {

    /**
     * PLAY and STOP are sent under ea, the event action. APPLICATION and VIDO are sent under eg,
     * the event group.
     */
    public static final int PLAY = 1;            //播放
    public static final int STOP = 2;            //停止
    public static final int PAUSE = 3;        // 暂停
    public static final int QUIT = 2;
    public static final int RECOMMENDED = 1;
    public static final int CHANNELLIST = 2;
    public static final int ALLCHANNELLIST = 3;
    public static final int EPG = 4;//epg
    public static final int RECENTLY = 5;
    public static final int MYFAV = 6;
    public static final int PLAYINGFAV = 7;
    public static final int SEARCH = 8;
    public static final int PLAYINGALLCH = 10;
    public static final int APPLICATION = 10;
    public static final int VIDO = 20;

    /**
     * Static, so each new Analytics overwrites it with the app_name string resource.
     */
    public static String appName;
    private String deviceId;
    private String networkType;
    private String screenSize;
    private String imei;
    /**
     * Set by markStart and markEnd. trackPlayback sends endTime - startTime, and trackSession
     * measures from endTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Counts trackPlayback calls since the last trackElapsed. It is sent as the first field of en.
     */
    private int eventCount = 0;// 播放次数
    private int sequence = 0;

    /**
     * Set by reportDeviceInfo. trackElapsed sends the milliseconds since it, so it counts from 0
     * if reportDeviceInfo was never called.
     */
    private long loginTime;
    private String appVersion;

    /**
     * Null until sessionStamp first builds it, and null again after trackElapsed clears it.
     */
    private String sessionId;
    private Context context;
    /**
     * Created on the first send and reused for every later record.
     */
    private ThreadPool pool;

    public Analytics(Context context) {
        this.context = context;

        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        // On first run, the seed is the current milliseconds followed by a random 0–999, for
        // example "12345" + "678" gives "12345678". That seed is hashed into a name-based UUID and
        // stored, so later instances reuse the same id.
        if (deviceId == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(System.currentTimeMillis()).append(Analytics.randomNumber());
            UUID uuid = UUID.nameUUIDFromBytes(buffer.toString().getBytes());
            deviceId = uuid.toString();
            SharedPreferences.Editor editor = context.getSharedPreferences("device", Context.MODE_PRIVATE).edit();
            editor.putString("deviceId", deviceId);
            // commit writes synchronously, so the id is on disk before the constructor goes on.
            editor.commit();
        }
        this.deviceId = deviceId;
        appName = context.getResources().getString(R.string.app_name);
        // Read once here. trackPlayback sends this cached value, while trackElapsed and
        // trackSession query the network again at send time.
        networkType = Analytics.networkTypeName(context);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        StringBuilder builder = new StringBuilder();
        int width = display.getWidth();
        int height = display.getHeight();
        // Gives a string such as "720x1280" for a 720 by 1280 pixel display.
        builder.append(width).append("x").append(height);
        screenSize = builder.toString();

        SharedPreferences imeipPreferences = context.getSharedPreferences("imei", Context.MODE_PRIVATE);
        String imeiString = imeipPreferences.getString("imei", null);
        // If getDeviceId returns null, putString(null) leaves no stored value. The telephony
        // lookup then runs again on the next construction, and reportDeviceInfo omits the i key.
        if (imeiString == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imeiString = telephonyManager.getDeviceId();
            SharedPreferences.Editor editor = context.getSharedPreferences("imei", Context.MODE_PRIVATE).edit();
            editor.putString("imei", imeiString);
            editor.commit();
        }
        this.imei = imeiString;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version name is sent with an "as" prefix. If the package lookup throws,
            // appVersion stays null.
            appVersion = "as" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }


    /**
     * Returns the active network's type name, such as "WIFI" or "MOBILE", or "none" when no
     * network is active.
     */
    private static String networkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        String typeName = "none";
        if (activeNetworkInfo != null) {
            typeName = activeNetworkInfo.getTypeName();
        }
        return typeName;
    }

    /**
     * Sends an application-level STOP record whose en is the milliseconds since reportDeviceInfo.
     * sessionStamp is read before sessionId is cleared, so this record still carries the ending
     * session's id.
     */
    public final void trackElapsed(String url, String label) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("v", "1");
        hashMap.put("tt", "ev");
        hashMap.put("n", randomNumber());
        hashMap.put("id", deviceId);
        hashMap.put("sid", sessionStamp());
        hashMap.put("uid", url);
        hashMap.put("eg", String.valueOf(Analytics.APPLICATION));
        hashMap.put("ea", String.valueOf(Analytics.STOP));
        hashMap.put("el", label);
        StringBuffer eventString = new StringBuffer();
        // With loginTime 1000 and the current time 61000, en is "60000".
        eventString.append(System.currentTimeMillis() - loginTime);
        sessionId = null;
        eventCount = 0;
        hashMap.put("en", eventString.toString());
        hashMap.put("nt", networkTypeName(context));
        send(hashMap);
    }

    /**
     * en is "count,duration,sequence". For example, with eventCount at 2, markStart at 1000,
     * markEnd at 5500 and sequence 7, en is "3,4500,7". The duration uses whatever markStart and
     * markEnd last stored.
     */
    public final void trackPlayback(String url, String label, int sequence) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("v", "1");
        hashMap.put("tt", "ev");
        hashMap.put("n", randomNumber());
        hashMap.put("id", deviceId);
        hashMap.put("sid", sessionStamp());
        hashMap.put("uid", url);
        hashMap.put("eg", String.valueOf(Analytics.VIDO));
        hashMap.put("ea", String.valueOf(Analytics.PLAY));
        hashMap.put("el", label);
        StringBuffer eventString = new StringBuffer();
        // Pre-increment, so the first playback after a reset is reported as 1.
        eventString.append(++eventCount).append(",").append(endTime - startTime).append(",").append(sequence);
        hashMap.put("en", eventString.toString());
        hashMap.put("nt", networkType);
        send(hashMap);
    }

    /**
     * Sends a video STOP record with en "eventCount,msSinceMarkEnd,0". It reads eventCount without
     * changing it. With 3 playbacks and markEnd 2000 ms ago, en is "3,2000,0".
     */
    public final void trackSession(String url, String label) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("v", "1");
        hashMap.put("tt", "ev");
        hashMap.put("n", randomNumber());
        hashMap.put("id", deviceId);
        hashMap.put("sid", sessionStamp());
        hashMap.put("uid", url);
        hashMap.put("eg", String.valueOf(Analytics.VIDO));
        hashMap.put("ea", String.valueOf(Analytics.STOP));
        hashMap.put("el", label);
        StringBuffer eventString = new StringBuffer();
        eventString.append(eventCount).append(",").append(System.currentTimeMillis() - endTime).append(",0");
        hashMap.put("en", eventString.toString());
        hashMap.put("nt", networkTypeName(context));
        send(hashMap);
    }

    public final void markStart() {
        startTime = System.currentTimeMillis();
    }

    public final void markEnd() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Returns once the task is queued. The HTTP send runs later on the pool's worker thread.
     */
    private void send(HashMap<String, String> hashMap) {
        if (pool == null) {
            pool = new ThreadPool("analytics");
        }
        pool.execute(new SendTask(this, hashMap));
    }

    /**
     * Sends a device record (tt "u" rather than "ev") and restarts the clock that trackElapsed
     * measures from.
     */
    public final void reportDeviceInfo(String networkName) {
        this.loginTime = System.currentTimeMillis();
        if (networkName == null) {
            // Matches networkTypeName's "none" for an absent network.
            networkName = "none";
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("v", "1");
        hashMap.put("tt", "u");
        hashMap.put("n", randomNumber());
        hashMap.put("id", deviceId);
        hashMap.put("sid", sessionStamp());
        hashMap.put("ma", Build.BRAND);
        hashMap.put("ml", Build.MODEL);
        hashMap.put("os", "Android");
        hashMap.put("osv", Build.VERSION.RELEASE);
        hashMap.put("an", appName);
        hashMap.put("av", appVersion);
        Locale locale = Locale.getDefault();
        // The country code of the default locale, which may be empty when the locale has no
        // country.
        hashMap.put("l", locale.getCountry());
        hashMap.put("nt", networkName);
        hashMap.put("sr", screenSize);
        if (imei != null) {
            hashMap.put("i", imei);
        }
        hashMap.put("mid", String.valueOf(GalmevelApplication.deviceTypeId));
        send(hashMap);
    }

    /**
     * Returns a decimal string from 0 to 999. It is sent under n in each record and also seeds the
     * device id.
     */
    private static String randomNumber() {
        Random random = new Random();
        int randomNum = random.nextInt(1000);
        StringBuffer buffer = new StringBuffer();
        buffer.append(randomNum);
        return buffer.toString();
    }

    /* session id: the yyyyMMddHHmmss time of its first use, kept until trackElapsed() clears it */
    private String sessionStamp() {
        String string;
        // Reuses the stored stamp, so every record between two trackElapsed calls shares one sid.
        if (sessionId != null) {
            string = sessionId;
        } else {
            StringBuffer buffer = new StringBuffer();
            StringBuilder builder = new StringBuilder();
            long currentTimeMillis = System.currentTimeMillis();
            // Calendar.getInstance uses the default time zone, so the stamp is local time.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);
            int year = calendar.get(java.util.Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to give 1–12.
            int month = calendar.get(java.util.Calendar.MONTH) + 1;
            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            int minute = calendar.get(java.util.Calendar.MINUTE);
            int second = calendar.get(java.util.Calendar.SECOND);

            builder.append(year);
            // Each field after the year is padded to two digits, for example 9 becomes "09" and 12
            // stays "12", which keeps the stamp 14 characters long.
            if (month < 10) {
                builder.append("0").append(month);
            } else {
                builder.append(month);
            }

            if (day < 10) {
                builder.append("0").append(day);
            } else {
                builder.append(day);
            }

            if (hour < 10) {
                builder.append("0").append(hour);
            } else {
                builder.append(hour);
            }

            if (minute < 10) {
                builder.append("0").append(minute);
            } else {
                builder.append(minute);
            }

            if (second < 10) {
                builder.append("0").append(second);
            } else {
                builder.append(second);
            }

            buffer.append(builder.toString());

            sessionId = buffer.toString();

            string = sessionId;
        }

        return string;
    }

}
