/*
 * Drives the app's main screen. onCreate shows a cover layout and wires up the HTTP fetcher, the
 * list loader and two broadcast receivers. On its first connected run, onResume either shows a
 * usage prompt or fetches the version file. showMainScreen, reached through onConfigRead, swaps in
 * the main layout, builds the content panels and starts loading. The static helpers store
 * providers and channels in the database and queue icon and poster downloads through the list
 * loader. currentView tracks the front panel, the help overlay and the static inputEnabled flag
 * gate input, and onDestroy tears down channel tables, cached files, notifications and services.
 */
package galmevel.player.society;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galmevel.MediaPlay.AudioService;
import galmevel.MediaPlay.MediaActivity;
import galmevel.MediaPlay.PlayerController;
import galmevel.analytics.Analytics;
import galmevel.config.ChannelDb;
import galmevel.config.ChannelList;
import galmevel.config.ConfigLoader;
import galmevel.dialog.CustomDialog;
import galmevel.download.DataListener;
import galmevel.download.HttpFetcher;
import galmevel.download.ResponseListener;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;
import galmevel.util.ChannelAdapter;
import galmevel.util.ImageFileUtils;
import galmevel.util.PlaybackLauncher;
import galmevel.viewController.AboutPageController;
import galmevel.viewController.ChannelListController;
import galmevel.viewController.HomeController;
import galmevel.viewController.MainMenuController;
import galmevel.viewController.MoreController;
import galmevel.viewController.MoreView;
import galmevel.viewController.OAuthView;
import galmevel.viewController.OnSelectListener;
import galmevel.viewController.PanelLifecycle;
import galmevel.viewController.WeiboLoginPanel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements OnSelectListener {

	public final static int ID_SCREEN_HOME = 9;
	public static final int ID_SCREEN_CONTENT = 16;
	public static final int ID_SCREEN_USERINFO = 17;
	public static final int ID_SCREEN_WRITE = 18;
	public static final int DID_RENDER_CHANNEL = -6;
	/**
	 * Category id of the recommended provider; icon ids, file names and request ids in
	 * updateProviders, updateChannels, requestChannel and onDestroy are derived from it.
	 */
	public static final int ID_RECOMMAND_CP = 999999;
	
	/**
	 * Set from getPackageName in onCreate; onActivityResult reinstalls the archive stored under
	 * this name.
	 */
	public static String packageName = "";
	/**
	 * Shared by all instances. While it is false, dispatchKeyEvent swallows directional keys and
	 * dispatchTouchEvent consumes every touch; onResume sets it back to true.
	 */
	public static boolean inputEnabled = true;
	
	GalmevelApplication app;
	RelativeLayout rootLayout;
	RelativeLayout vmain;
	RelativeLayout vmainMenu;
	RelativeLayout vmainContent;
	
	RelativeLayout menuLayout;
	MainMenuController menuController;
	SharedPreferences prefs;
	boolean apkDownloaded;
	boolean updateReady;
	HttpFetcher fetcher;	
	CustomDialog promptDialog;	
	ImageView helpImage;
	TextView placeholder;
	ChannelDb categoryParser;
	ConfigLoader configLoader;
	ChannelList channelList;
	public ChannelAdapter channelAdapter;
	public WeiboLoginPanel accountView;
	public ChannelListController cpView;
	public HomeController mainView;
	
	private final int delayMs = 10000;
	private final int longDelayMs = 50000;
	
	String helpShownKey = "showHelp";
	String promptShownKey = "showPrompt";
	/**
	 * Becomes true on the first connected onResume, so the usage prompt or version fetch runs once
	 * per instance; showNotification also picks its notification by it.
	 */
	private boolean promptShown = false;	
	boolean mainShown = false;
	/**
	 * Guards showMainScreen so the main layout and panels are built only once.
	 */
	boolean mainLayoutBuilt = false;
	/**
	 * True while the help overlay is up; key and touch dispatch then act on the overlay instead of
	 * passing events to the views.
	 */
	boolean helpVisible = false;
	
	private PanelLifecycle loginCallback = new PopupLoginCallback(this);
	
	View.OnClickListener menuClickListener = new MenuClickListener(this);
	
	int retryCount = 0;
	
	private boolean stopped;
	private ResponseListener netCallback = new ConnectionListener(this);
	private String networkTypeName;
	public boolean exiting;
	
	/**
	 * Read and written only under lock, through isSwitcherOn and setSwitcherOn.
	 */
	private boolean switcherOn = true;
	public Object lock;
	ArrayList<ChannelInfo> pendingList = new ArrayList<ChannelInfo>();
	MoreController moreView;
	AboutPageController aboutView;
	/**
	 * The panel in front; updateCurrentView, onResume and the refresh helpers act on it.
	 * showMainScreen starts both it and previousView at mainView.
	 */
	public MoreView currentView;
	public MoreView previousView;
	public OAuthView oauthView;
	public ProgressBar progressBar;
	
	private DataListener dataListener =  new DownloaderListener(this);
	
	boolean channelsLoaded = false;
	
	public Handler uiHandler = new MessageHandler(this);
	
	BroadcastReceiver videoReceiver;
	BroadcastReceiver audioReceiver;
	Runnable updatePromptTask;
	
	
	/**
	 * The lock and receivers are created here so they exist before onCreate registers the
	 * receivers and before any caller reaches isSwitcherOn.
	 */
	public MainActivity(){
		lock = new Object();
		videoReceiver = new FlagResetReceiver(this); 
		audioReceiver = new ActionTypeReceiver(this);
		updatePromptTask = new UpdatePromptTask(this);
	}
	
	static void markUpdateReady(MainActivity activity) {
		activity.updateReady = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cover layout stays until showMainScreen replaces it with the main layout.
		setContentView(R.layout.view_cover);
		fetcher = new HttpFetcher(this);
		fetcher.setListener(netCallback);
		
		packageName = this.getPackageName();
		app = (GalmevelApplication) getApplication();
		app.getDbOperator().attach(this);
		// These registrations are paired with the unregisterReceiver calls in onDestroy.
		registerReceiver(videoReceiver, new IntentFilter("galmevel.Media.VideoEngine"));
		registerReceiver(audioReceiver, new IntentFilter("galmevel.Media.AudioEngine"));
		exiting = false;
		// Clears playback state left in static fields by an earlier instance.
		PlayerController.sharedCurrent = null;
		PlaybackLauncher.playing = false;
		channelAdapter = new ChannelAdapter(this);

		app.getTracker().startTracker(getString(R.string.trackerNo),getApplicationContext());
		categoryParser = new ChannelDb(this);
		channelList = new ChannelList();
		configLoader = new ConfigLoader();
		app.initListLoader();
		app.getListLoader().addDataListener(dataListener);
		
		if(GalmevelApplication.debugMode){
			Toast.makeText(this, "TestNum = " + GalmevelApplication.versionName, Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 reinstalls the archive named after this app's own package, so installApk
        // also finishes this activity.
        if (requestCode == 20) {
        	installApk(packageName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Builds the main layout once and shows the home view.
	static void showMainScreen(MainActivity activity) {
		// prefs must already be set, which onResume does on its first connected run. The help key
		// defaults to true, so help keeps appearing until it has been dismissed once.
		if (!activity.mainLayoutBuilt) {
			activity.mainLayoutBuilt = true;
			activity.setContentView(R.layout.view_vmain);
			if (activity.prefs.getBoolean(activity.helpShownKey, true)) {
				activity.helpImage = (ImageView) activity.findViewById(R.id.iv_help);
				activity.helpImage.setVisibility(View.VISIBLE);
				activity.helpVisible = true;
			}
			// One full-size params object is shared by every panel added below.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			activity.vmain = (RelativeLayout) activity.findViewById(R.id.vmain);
			activity.placeholder = (TextView) activity.findViewById(R.id.placeholder);
			activity.vmainContent = (RelativeLayout) activity.findViewById(R.id.vmain_content);
			activity.vmainMenu = (RelativeLayout) activity.findViewById(R.id.vmain_menu);
			activity.accountView = new WeiboLoginPanel(activity, activity);
			activity.moreView = new MoreController(activity);
			activity.aboutView = new AboutPageController(activity, activity);
			activity.mainView = new HomeController(activity, activity);
			activity.cpView = new ChannelListController(activity, activity);
			activity.cpView.setVisible(false);
			activity.rootLayout = (RelativeLayout) activity.findViewById(R.id.vmain);
			// Panels are stacked in this order, so mainView, added last, is drawn above the others
			// inside vmainContent.
			activity.vmainContent.addView(activity.accountView.getView(), params);
			activity.vmainContent.addView(activity.moreView.getView(), params);
			activity.vmainContent.addView(activity.aboutView.getView(), params);
			activity.vmainContent.addView(activity.cpView.getView(), params);
			activity.vmainContent.addView(activity.mainView.getView(), params);
			activity.menuLayout = (RelativeLayout) activity.findViewById(R.id.vmain_menu);
			activity.menuController = new MainMenuController(activity.menuLayout);
			activity.menuController.setMenuClickListener(activity.menuClickListener);
			// LayoutReadyRunnable is posted only after all panels are attached to the layout.
			activity.rootLayout.post(new LayoutReadyRunnable(activity));
			activity.app.getEpgManager().start();
			activity.progressBar = (ProgressBar) activity.findViewById(R.id.vprogressbar);
			new StartupLoadTask(activity).execute(new Void[0]);
			activity.previousView = activity.mainView;
			activity.currentView = activity.mainView;
			activity.mainView.refresh();
			activity.mainView.setVisible(true);
			activity.mainShown = true;
		}
		// Runs on every call, even when the layout already exists, so a pending prompt is always
		// dismissed.
		if (activity.promptDialog != null) {
			activity.promptDialog.dismiss();
		}
		activity.app.getTracker().trackPageView("/main screen");
	}
	
	/**
	 * Only the channel list and home panels are updated: cpView through refresh, mainView through
	 * reload. Any other front panel is left as is.
	 */
	static void updateCurrentView(MainActivity activity) {
		if (activity.currentView == activity.cpView) {
			activity.cpView.refresh();
		} else if (activity.currentView == activity.mainView) {
			activity.mainView.reload();
		}
	}
	
	/**
	 * Hides the whole content area while the login view runs; loginCallback becomes its listener
	 * only after startLogin.
	 */
	public final void showLoginPage(int loginType) {
		ensureOAuthView();
		oauthView.startLogin(loginType);
		vmainContent.setVisibility(View.INVISIBLE);
		oauthView.setListener(loginCallback);
	}

	/**
	 * Creates the login view lazily inside vmain and reuses it until clearOAuthView or onDestroy
	 * drops it.
	 */
	public final void ensureOAuthView() {
		if (oauthView == null) {
			oauthView = new OAuthView(this, vmain);
		}
	}

	public final void clearOAuthView() {
		oauthView = null;
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While help is visible, every key event is consumed. Only BACK dismisses the overlay,
		// stores the help flag as false so showMainScreen skips it next time, and opens the bind
		// popup.
		boolean pass = true;
		if(helpVisible){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if(helpImage != null){
					helpImage.setVisibility(View.GONE);
					helpImage.destroyDrawingCache();
					helpImage = null;
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(helpShownKey, false);
				editor.commit();
				showWeiboBindPopup();
				helpVisible = false;
			}
		}else{
			// Directional keys are swallowed while input is disabled.
			if(!inputEnabled){
				if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
						event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP||
						event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT||
						event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
					return pass;
				}
			}
			pass = super.dispatchKeyEvent(event);
		} 
		return pass;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean pass = true;
		if(helpVisible){
			if(helpImage != null){
				helpImage.setVisibility(View.GONE);
				helpImage.destroyDrawingCache();
				helpImage = null;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(helpShownKey, false);
			editor.commit();
			helpVisible = false;
			showWeiboBindPopup();
		}else{
			pass = inputEnabled ? super.dispatchTouchEvent(ev):true;
		}
		return pass;
	}
	
	/**
	 * Shows a full-screen popup centred on vmain, and each button listener is handed the popup.
	 */
	private void showWeiboBindPopup(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bindLayout = inflater.inflate(R.layout.weibo_bindpop, null);
		final PopupWindow bindPopup = new PopupWindow(bindLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		Button close = (Button) bindLayout.findViewById(R.id.close);
		ImageView sinaIcon = (ImageView) bindLayout.findViewById(R.id.v_sinaweibo);
		ImageView qqIcon = (ImageView) bindLayout.findViewById(R.id.v_qqweibo);
		bindPopup.showAtLocation((View) findViewById(R.id.vmain), Gravity.CENTER, 0, 0);
		close.setOnClickListener(new PopupDismissListener(this,bindPopup));
		sinaIcon.setOnClickListener(new SinaWeiboClickListener(this,bindPopup));
		qqIcon.setOnClickListener(new QqWeiboClickListener(this, bindPopup));
	}
	
	public final boolean isSwitcherOn() {
		synchronized (lock) {
			return switcherOn;
		}
	}
	
	public final void setSwitcherOn(boolean newValue) {
		synchronized (lock) {
			switcherOn = newValue;
		}
	}
	
	/**
	 * Requests the channel list of the first category, if there is one, and always sends message 5
	 * to uiHandler, even when no category exists.
	 */
	static void requestFirstProvider(MainActivity activity) {
		if (activity.channelAdapter.getCategories().size() > 0) {
			String url = activity.channelAdapter.getCategories().get(0).channelListUrl;
			int id = activity.channelAdapter.getCategories().get(0).id;
			activity.requestChannel(url, id);
		}
		activity.uiHandler.sendEmptyMessage(5);
	}
	
	static void markChannelsLoaded(MainActivity activity) {
		activity.channelsLoaded = true;
	}

	// The config has been read: no more config prompts, and the main screen shows.
	final void onConfigRead() {
		markUpdateReady(this);
		showMainScreen(this);
	}

	// Each retry gets its own second try.
	final void resetRetryCount() {
		retryCount = 0;
	}

	/**
	 * Logs the caller's stack frame, since index 1 is the method that called traceCall.
	 */
	final void traceCall() {
		Log.d("MainActivity", "at " + new Throwable().getStackTrace()[1]);
	}

	/**
	 * Refreshes the channel list panel only when it has been built and is in front.
	 */
	final void refreshCategoryView() {
		if (cpView != null && currentView == cpView) {
			cpView.refresh();
		}
	}

	final void refreshChannelView() {
		if (currentView != null) {
			updateCurrentView(this);
		}
	}

	// Stores the providers and requests the icons that are not cached yet.
	static void updateProviders(MainActivity activity, ArrayList list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			CategoryInfo provider = (CategoryInfo) list.get(i);
			int iconId;
			// Recommended providers map to icon ids from 10000 up: id 999999 gives 10000 and
			// 1000001 gives 10002. Other providers keep their own id, so provider 7 uses cp7.png.
			if (provider.id >= ID_RECOMMAND_CP) {
				iconId = provider.id - ID_RECOMMAND_CP + 10000;
			} else {
				iconId = provider.id;
			}
			// A positive state updates the row and deletes the stored icon file. Zero reloads a
			// missing icon from the files directory. A negative state inserts a new row.
			long state = activity.app.getDbOperator().compareProvider(provider);
			if (state > 0L) {
				if (!activity.app.getDbOperator().updateProvider(provider)) {
					// A failed update ends the whole call, leaving later providers unprocessed.
					return;
				}
				ImageFileUtils.deleteFile(activity, "cp" + iconId + ".png");
			} else if (state == 0L) {
				if (provider.icon == null) {
					String fileName = "cp" + iconId + ".png";
					String dir = activity.getFilesDir().getPath() + '/';
					provider.icon = ImageFileUtils.decodeFile(dir + fileName);
				}
			} else {
				activity.app.getDbOperator().insertProvider(provider);
			}
			// Missing icons are queued under request id 150000 for recommended providers, and
			// under id plus 10000 otherwise, so provider 7 downloads as 10007.
			if (provider.icon == null && provider.iconUrl != null) {
				if (provider.id >= ID_RECOMMAND_CP) {
					activity.app.getListLoader().download(provider.iconUrl, 150000);
				} else {
					activity.app.getListLoader().download(provider.iconUrl, provider.id + 10000);
				}
			}
		}
	}
	
	/**
	 * Uses request id -2 for ordinary providers and -999999 for the recommended one; the adapter
	 * records the provider id before the download starts.
	 */
	final void requestChannel(String url, int id) {
		int reqId = -2;
		if (id == ID_RECOMMAND_CP){
			reqId = -id;
		}
		channelAdapter.setCpId(id);

		app.getListLoader().download(url, reqId);
	}
	
	// Stores the parsed channels; type 1 marks recommended channels whose icon ids are offset by 100000.
	static void updateChannels(MainActivity activity, ArrayList list, int type) {
		// A null or empty list does nothing.
		if (list != null && list.size() != 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				try {
					ChannelInfo channel = (ChannelInfo) list.get(i);
					// Channels that already have a logo skip the database step and go straight to
					// the poster check.
					if (channel.logo == null) {
						int iconId = channel.id;
						if (type == 1) {
							// A recommended channel with id -1 gets icon id 100000, the same as
							// one with id 0.
							if (channel.id == -1) {
								iconId = 100000;
							} else {
								iconId = 100000 + channel.id;
							}
							channel.cpId = ID_RECOMMAND_CP;
						}
						// result[0] chooses the branch. A positive value updates the row and
						// deletes the old logo file, 0 on a recommended channel reloads the logo
						// from its cnl file, and -1 inserts the channel.
						long[] result = activity.app.getDbOperator().compareChannel(channel);
						if (result[0] > 0L) {
							if (!activity.app.getDbOperator().updateChannel(channel)) {
								Log.e("MainActivity", "onChannelParser() :database updata failed");
								// A failed update ends the whole call, leaving later channels
								// unprocessed.
								return;
							}
							ImageFileUtils.deleteFile(activity, "cnl" + iconId + ".png");
						} else if (result[0] == 0L && channel.cpId == ID_RECOMMAND_CP) {
							String fileName = "cnl" + iconId + ".png";
							String dir = activity.getFilesDir().getPath() + '/';
							channel.logo = ImageFileUtils.decodeFile(dir + fileName);
						} else {
							// Any other value, including 0 on a non-recommended channel, skips the
							// rest of this channel, including its poster download.
							if (result[0] != -1L) {
								continue;
							}
							activity.app.getDbOperator().insertChannel(channel);
						}
						if (type == 1) {
							activity.app.getDbOperator().saveRecommendedChannel(channel);
						}
						if (channel.logo == null && channel.iconUrl != null) {
							// Logos are requested under the icon id, for example 100012 for
							// recommended channel 12.
							activity.app.getListLoader().download(channel.iconUrl, iconId);
						}
					}
					if (channel.posterFlag == 1 && channel.posterUrl != null) {
						// Posters use the channel id plus 50000 as request id, so channel 12 uses
						// 50012.
						activity.app.getListLoader().download(channel.posterUrl, channel.id + 50000);
					}
				} catch (OutOfMemoryError e) {
					// Running out of memory abandons the remaining channels without rethrowing.
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exiting = true;
		progressBar = null;
		if (promptDialog != null) {
			promptDialog.dismiss();
		}
		
		NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes both notifications that showNotification may have posted.
		notif.cancel(1330);
		notif.cancel(1331);
		
		app.getEpgManager().stop();
		app.getEpgManager().clearListeners();
		app.reset();
		
		// Recommended channels keep their rows but lose their logo files at the offset id. Other
		// channels are deleted row by row and lose their logo files, and then the table is
		// cleared.
		ArrayList recommendedList = app.getDbOperator().getChannels();
		if (recommendedList != null) {
			for (int i = 0; i < recommendedList.size(); i++) {
				ChannelInfo ch = (ChannelInfo) recommendedList.get(i);
				int id = ch.id;
				if (ch.cpId == ID_RECOMMAND_CP)
					id += 100000;
				else {
					app.getDbOperator().deleteChannel(ch.id);
				}
				ImageFileUtils.deleteFile(this, "cnl" + id + ".png");
			}
		}
		app.getDbOperator().clearChannels();
		// Cached channels are read before clearCachedChannels and written back one by one through
		// restoreChannel.
		ArrayList cachedList = app.getDbOperator().getCachedChannels();
		if(cachedList != null){
			app.getDbOperator().clearCachedChannels();
			for(int i=0; i<cachedList.size(); i++){
				app.getDbOperator().restoreChannel((ChannelInfo) cachedList.get(i));
			}
		}
		
		app.getDbOperator().close();
		app.getTracker().sessionStamp();
		
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rt = manager.getRunningTasks(1);
		// Only the top running task is checked. Loader downloads are stopped unless its top
		// activity belongs to the package galmevel.MediaPlay, and errors from stopAll are only
		// printed.
		ComponentName cn = rt.get(0).topActivity;
		if (cn != null) {
			String pkName = cn.getPackageName();
			if (!pkName.equals("galmevel.MediaPlay")) {
				try {
					app.getListLoader().stopAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 

		unregisterReceiver(videoReceiver);
		unregisterReceiver(audioReceiver);
		app.getAnalytics().trackElapsed("1", Analytics.appName);

		Intent audioService = new Intent(this, AudioService.class);
		stopService(audioService);
		notif.cancel(MediaActivity.NOTIFY_ME_ID);
		
		// Removes the weibo folder in the cache directory together with its contents.
		ImageFileUtils.deleteRecursively(getCacheDir().getAbsolutePath()+File.separator+"weibo/");
		if (oauthView != null) {
			oauthView.reset();
			oauthView = null;
		}
		
	}
	
	/**
	 * Copies the content at address into name.apk in the files directory, the same path installApk
	 * later opens. apkDownloaded ends true only after the whole stream is copied, and false on a
	 * malformed URL or any I/O error.
	 */
	static void downloadApk(MainActivity activity, String name, String address) {
		URL url = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			activity.apkDownloaded = false;
			return;
		}
		String fileName = name + ".apk";
		FileOutputStream outStream = null;
		BufferedInputStream inStream = null;
		try {
			Object content = url.getContent();
			// World readable so that the package installer can open the file.
			outStream = activity.openFileOutput(fileName, 1);
			// Each read fills at most this buffer; a read of 0 bytes writes nothing, and the loop
			// continues until the stream returns -1.
			byte[] buffer = new byte[5120000];
			inStream = new BufferedInputStream((InputStream) content, 5000);
			int read;
			do {
				read = inStream.read(buffer);
				if (read > 0) {
					outStream.write(buffer, 0, read);
				}
			} while (read != -1);
		} catch (IOException e) {
			Log.e("MainActivity", "write error :e=" + e.getMessage());
			e.printStackTrace();
			activity.apkDownloaded = false;
			return;
		} finally {
			// Both streams are closed whatever happened; errors while closing are ignored and
			// leave apkDownloaded unchanged.
			try {
				if (outStream != null) outStream.close();
				if (inStream != null) inStream.close();
			} catch (IOException e) {
			}
		}
		activity.apkDownloaded = true;
	}
	
	static void installApk(MainActivity activity, String packageName) {
		activity.installApk(packageName);
	}
	
	/**
	 * Asks the system to open files/<packageName>.apk as a package archive. When that name is this
	 * app's own package, the activity finishes after starting the installer, and a null name does
	 * nothing.
	 */
	private void installApk(String packageName) {
		if (packageName != null) {
			Intent intent = new Intent();
			File dataDir = getFilesDir();
			String path = "file://" + dataDir.getAbsolutePath() + "/"
					+ packageName + ".apk";
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(path),"application/vnd.android.package-archive");
			startActivity(intent);
			if (packageName.equals(this.getPackageName())) {
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		MainActivity.inputEnabled = true;
		NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notif.cancel(1330);
		notif.cancel(1331);
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// Without a connected network, a non-cancelable dialog offers wireless settings or exit.
		// The first-run steps below then wait for a later resume.
		if (!exiting && (networkInfo == null || !networkInfo.isConnected())) {
			final CustomDialog dialog = new CustomDialog(this, CustomDialog.TWOBUTTON);
			dialog.setTitleText(getString(R.string.prompt))
					.setMessage(getString(R.string.network_message))
					.setOkButton(getString(R.string.ok),
							new WirelessSettingsListener(this, dialog))
					.setCancelButton(getString(R.string.exit),
							new ExitListener(this,dialog)).show();
			dialog.setCancelable(false);
		}else if(fetcher != null){
			if (networkInfo != null)
				networkTypeName = networkInfo.getTypeName();
			// Runs once per instance. The usage prompt appears while its preference is still true,
			// which is the default; otherwise the version file is fetched at once with request id
			// -5, as CheckVersionClickListener does.
			if (!promptShown) {
				// prefs is first assigned here, which showMainScreen and both dispatch methods
				// rely on.
				prefs = getSharedPreferences(packageName, MODE_PRIVATE);
				boolean canShowDialog = prefs.getBoolean(promptShownKey, true);

				if (!exiting && canShowDialog) {
					final CustomDialog dialog = new CustomDialog(this, CustomDialog.TWOBUTTON);
					dialog.showCheckBox();
					dialog.setTitleText(getString(R.string.prompt))
					.setMessage(getString(R.string.prompt_user))
					.setOkButton(getString(R.string.ok), new DontShowAgainListener(this,dialog))
					.setCancelButton(getString(R.string.exit),new ConfirmExitListener(this,dialog)).show();
					dialog.setCancelable(false);
					dialog.setOnKeyListener(new SearchKeyListener(this));
				} else {
					fetcher.fetch(GalmevelApplication.versionXmlUrl, -5);
				}
				promptShown = true;
				// Reported once, alongside setting promptShown, with the network type name saved
				// above.
				app.getAnalytics().reportDeviceInfo(networkTypeName);
			}
		}
		
		// The front panel is shown again and refreshed only when a login view exists but is
		// hidden, and the about page is not shown.
		if (currentView != null) {
			if(oauthView != null && !oauthView.isVisible()){
				if(!aboutView.isShown()){
					currentView.setVisible(true);
					currentView.refresh();
				}
			}
		}
		
		if(mainView != null && currentView == mainView){
			// The home refresh is posted to its view's message queue rather than run inside
			// onResume.
			mainView.getView().post(new RefreshRunnable(this));
		}
		
		// The placeholder and menu come back unless the login view is on screen.
		if(oauthView == null || !oauthView.isVisible()){
			setPlaceholderVisible(true);
		}
		super.onResume();
	}
	
	public final boolean isStopped(){
		return stopped;
	}
	
	@Override
	protected void onStart() {
		// Mirrors the start and stop callbacks; read through isStopped.
		stopped = false;
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		stopped = true;
		
		// A notification is posted on leaving without exiting, unless PlaybackLauncher.intentSent
		// is set.
		if(!exiting && !PlaybackLauncher.intentSent){
			showNotification();
		}
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK goes to a visible login view first; otherwise it opens an exit confirmation and is
		// consumed. Once exiting is set, BACK falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && oauthView != null && oauthView.isVisible()) {
			return oauthView.handleBack(keyCode);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && !exiting){
			final CustomDialog dialog = new CustomDialog(this, CustomDialog.TWOBUTTON);
			dialog.setTitleText(getString(R.string.prompt))
				.setMessage(getString(R.string.exit_or_not))
				.setOkButton(getString(R.string.ok), new ExitAndStopListener(this,dialog))
				.setCancelButton(getString(R.string.cancle),new DismissClickListener(this,dialog))
				.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears all of this app's notifications and posts one ongoing notification that reopens this
	 * activity. After the prompt step it uses id 1330 with request code 0 and single-top; before
	 * it, id 1331 with request code 1 and clear-top. Distinct request codes keep the two pending
	 * intents apart.
	 */
	final void showNotification(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		int icon = R.drawable.icon;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.tickerText = getString(R.string.tickerText);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		Intent notificationIntent = new Intent(this, MainActivity.class);

		PendingIntent contentIntent;
		if (promptShown) {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String title = getString(R.string.app_name);
			String text = getString(R.string.wait_choose);
			notification.setLatestEventInfo(this, title, text, contentIntent);
			notificationManager.notify(1330, notification);
		} else {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String title = getString(R.string.app_name);
			String text = getString(R.string.set_wifi);
			notification.setLatestEventInfo(this, title, text, contentIntent);
			notificationManager.notify(1331, notification);
		}
	}

	@Override
	public final void onSelect(ChannelInfo ch) {
		// Selections from the panels are opened through the home panel.
		mainView.openItem(ch);
	}

	/**
	 * Writes the current window to HomeScreenshot.jpg at JPEG quality 50. The old file is deleted
	 * first, so if the copy runs out of memory or the file cannot be opened, no screenshot
	 * remains.
	 */
	public final void saveScreenshot(){
		FileOutputStream outStream = null;
		View decorView = getWindow().getDecorView();
		ImageFileUtils.deleteFile(this,"HomeScreenshot.jpg");
		
		Bitmap bit = null;
		if(decorView != null){
			boolean drawingState = decorView.isDrawingCacheEnabled();
			if (!drawingState) {
				decorView.setDrawingCacheEnabled(true);
			}
			
			Bitmap cache = null;
			try {
				cache = decorView.getDrawingCache();
					if(cache != null){
						// The drawing cache belongs to the view, so a mutable ARGB_8888 copy is
						// taken, which can be compressed and recycled on its own.
						bit = cache.copy(Bitmap.Config.ARGB_8888, true);
				}
			} catch (OutOfMemoryError e) {
				return;
			}
		}
		
		if(bit != null){
			try {
				outStream = openFileOutput("HomeScreenshot.jpg", MODE_PRIVATE);
				bit.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
			} catch (FileNotFoundException e) {
				return;
			}finally{
				try{
					if(outStream != null){
						outStream.close();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				// The copy is recycled both after writing and when the file could not be opened.
				if(bit != null){
					bit.recycle();
				}
				
			}
		}
	}
	
	 /**
	  * Does nothing before showMainScreen finds the progress bar or after onDestroy clears it;
	  * bringToFront keeps the bar above the content panels.
	  */
	 public final void setLoadingVisible(boolean visible) {
		    if (progressBar != null) {
		      if (visible) {
		        progressBar.setVisibility(View.VISIBLE);
		        progressBar.bringToFront();
		      } else {
		        progressBar.setVisibility(View.GONE);
		      }
		    }
		  }
	
	/**
	 * Does nothing before showMainScreen, which sets placeholder together with vmainMenu and
	 * menuController. Showing also updates the account icon on the menu.
	 */
	public final void setPlaceholderVisible(boolean visible) {
		 if (placeholder != null) {
		      if (visible) {
		        placeholder.setVisibility(View.VISIBLE);
		        vmainMenu.setVisibility(View.VISIBLE);
		        vmainMenu.bringToFront();
		        menuController.updateAccountIcon();
		      } else {
		        placeholder.setVisibility(View.GONE);
		        vmainMenu.setVisibility(View.GONE);
		      }
		    }
	 }
}
