/*
 * Holds the application-wide state. onCreate copies server addresses and device settings from
 * resources into static fields, which other classes can then read without an instance. The shared
 * downloader exists only after initListLoader runs. requestList registers callbacks and asks that
 * downloader for all channels with id -3. setChannels stores the result, and flushCallbacks
 * notifies and forgets the waiting callbacks. The mutable channel state is guarded by
 * synchronizing on this object.
 */
package galmevel.player.society;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import galmevel.analytics.Analytics;
import galmevel.config.ChannelList;
import galmevel.database.DbOperator;
import galmevel.download.HttpDownloader;
import galmevel.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The application: its server URLs and device settings (res/values/settings.xml), the shared
 * downloader, EPG store, database and analytics, the play-URL table, the app-level channel list
 * and the microblog list cache.
 */
public class GalmevelApplication extends Application {
	public static String versionXmlUrl;
	public static String configUrl;
	public static String categoryUrl;
	public static String firstConfigUrl;
	public static String userUrl;
	public static String cmsUrl;
	public static String blogUrl;
	public static String weiboLoginUrl;
	public static String weiboLoginCallbackUrl;
	public static String aboutUrl;
	public static int deviceTypeId;
	public static int deviceType;
	public static String deviceTypeName;
	/** Loading images on the external storage; ends with a separator. */
	public static String dataDir;
	public static int screenHeight;
	public static boolean shareInProgress;
	public static boolean shareFlag;
	public static boolean debugMode;
	public static String versionName;

	/** The play-URL table {cpid:{SHAREIMG,URLS}} that AllUrlSaveThread fetches. */
	JSONObject allUrls;
	/** Set while the app runs (loadAllUrls), cleared by reset(). */
	boolean ready;
	ChannelList allChannelsParser;

	private String[] configUrls;
	private int configUrlIndex;
	private String allChannelsUrl;
	private HttpDownloader listLoader;
	private EpgUpdateManager epgManager;
	private Analytics analytics;
	private GoogleAnalyticsTracker tracker;
	private ArrayList<ChannelInfo> channels;
	private ArrayList cachedList;
	private final ArrayList<RefreshCallback> callbacks = new ArrayList<RefreshCallback>();
	private int requestCount;
	private List list;
	/**
	 * Static and shared with getListIndex; -1 means no channel's posts are kept.
	 */
	private static int listIndex = -1;
	private JSONObject searchKeywords;

	@Override
	public void onCreate() {
		super.onCreate();
		versionXmlUrl = getString(R.string.version_xml_url);
		configUrls = getResources().getStringArray(R.array.config_urls);
		// The config_urls array must have at least one entry, or this index throws during
		// start-up.
		configUrl = configUrls[0];
		categoryUrl = getString(R.string.category_url);
		// Keeps the first address, because configUrl itself is advanced by nextConfigUrl.
		firstConfigUrl = configUrl;
		allChannelsUrl = getString(R.string.all_channels_url);
		userUrl = getString(R.string.user_url);
		cmsUrl = getString(R.string.cms_url);
		blogUrl = getString(R.string.blog_url);
		weiboLoginUrl = getString(R.string.weibo_login_url);
		weiboLoginCallbackUrl = getString(R.string.weibo_login_callback_url);
		aboutUrl = getString(R.string.about_url);
		deviceTypeId = getResources().getInteger(R.integer.device_type_id);
		deviceType = getResources().getInteger(R.integer.device_type);
		deviceTypeName = getString(R.string.device_type_name);
		// Built from the external storage path and the data_dir setting, for example "/sdcard" and
		// "tv" give "/sdcard/tv/".
		dataDir = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.data_dir) + "/";
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		debugMode = getResources().getBoolean(R.bool.debug_mode);
		shareFlag = getResources().getBoolean(R.bool.share_flag);
		try {
			// If the package lookup fails, versionName stays null.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		epgManager = new EpgUpdateManager();
		tracker = new GoogleAnalyticsTracker();
	}

	public final DbOperator getDbOperator() {
		return DbOperator.getInstance();
	}

	/** A new downloader each time: a stopped thread cannot be restarted. */
	public final void initListLoader() {
		listLoader = new HttpDownloader();
		// The listener is registered before startDownload, so it is in place before the download
		// thread starts.
		listLoader.addDataListener(new ChannelCacheListener(this));
		listLoader.startDownload();
	}

	public final HttpDownloader getListLoader() {
		return listLoader;
	}

	public final EpgUpdateManager getEpgManager() {
		return epgManager;
	}

	public final synchronized Analytics getAnalytics() {
		// Creating the instance lazily under the application lock gives all threads the same
		// Analytics object.
		if (analytics == null) {
			analytics = new Analytics(this);
		}
		return analytics;
	}

	public final GoogleAnalyticsTracker getTracker() {
		return tracker;
	}

	public final JSONObject getAllUrls() {
		return allUrls;
	}

	/** Fetches the play-URL table; the handler gets message -10 when it is done. */
	public final void loadAllUrls(Handler handler) {
		// ready is set before the fetch thread starts, not when the table arrives.
		ready = true;
		new AllUrlSaveThread(this, handler).start();
	}

	/** Moves to the next config server; false when none is left. */
	public final boolean nextConfigUrl() {
		// With three addresses, successive calls move the index to 1 and then 2 and return true;
		// the third call returns false and leaves configUrl on the last address.
		if (configUrlIndex + 1 >= configUrls.length) {
			return false;
		}
		configUrl = configUrls[++configUrlIndex];
		return true;
	}

	public final synchronized int nextId() {
		// Pre-increment under the lock gives each caller a distinct id starting at 1.
		return ++requestCount;
	}

	/** Drops what the last run loaded. */
	public final synchronized void reset() {
		// Waiting callbacks are dropped without being notified; configUrlIndex and listLoader are
		// left as they are.
		ready = false;
		allUrls = null;
		allChannelsParser = null;
		channels = null;
		cachedList = null;
		callbacks.clear();
		clearList();
		searchKeywords = null;
	}

	final synchronized void setChannels(ArrayList list) {
		channels = list;
	}

	final synchronized void setCachedList(ArrayList list) {
		cachedList = list;
	}

	/** Tells the callbacks waiting for the channel list that it has arrived. */
	final void flushCallbacks() {
		ArrayList<RefreshCallback> waiting;
		synchronized (this) {
			// The callbacks are copied and cleared under the lock but called outside it, so a
			// callback may call requestList again without the list changing under the loop.
			waiting = new ArrayList<RefreshCallback>(callbacks);
			callbacks.clear();
		}
		for (int i = 0; i < waiting.size(); i++) {
			waiting.get(i).onRefresh();
		}
	}

	/**
	 * The channels of all providers, or null while they load; the callback, when given, is told
	 * once they have arrived.
	 */
	public final synchronized ArrayList<ChannelInfo> requestList(RefreshCallback callback) {
		// Every call made while channels is null sends another request, even if one is in flight;
		// the contains check only keeps a callback from being registered twice.
		if (channels == null) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
			// Before initListLoader has run, no request is made and the callback just waits.
			if (listLoader != null) {
				listLoader.requestData(allChannelsUrl, -3);
			}
		}
		return channels;
	}

	/** The cached microblog posts; never null. */
	public final List getList() {
		if (list == null) {
			// Created lazily and without locking, so callers always get a list they can add to.
			list = new ArrayList();
		}
		return list;
	}

	public final void clearList() {
		list = null;
		listIndex = -1;
	}

	/** Keeps the posts of the channel with the given id. */
	public final void setListAndIndex(List posts, int index) {
		// Passing null posts makes the next getList start a new empty list while the index is
		// kept.
		list = posts;
		listIndex = index;
	}

	public static int getListIndex() {
		return listIndex;
	}

	public final void saveSearchKeywords(JSONObject json) {
		searchKeywords = json;
	}

	public final JSONObject getSearchKeywords() {
		return searchKeywords;
	}
}
