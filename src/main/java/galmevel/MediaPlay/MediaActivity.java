/*
 * Hosts the playback screen. One RelativeLayout stacks a weibo panel, a channel detail view, a
 * player layout holding the ShareController's view, and a write panel; setState then arranges them
 * by a numeric layout mode. onCreate fills a ChannelInfo from the start intent (a data URI, or
 * named extras unless weiboview_state is 5). It wires ShareController and WeiboController to the
 * callback objects held in fields, then applies the starting mode. Lifecycle methods pause and
 * resume playback, post an ongoing notification while keepPlaying is set, and release the
 * controllers on destroy.
 */
package galmevel.MediaPlay;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import galmevel.analytics.Analytics;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.PlaybackLauncher;
import galmevel.viewController.ChannelChosenListener;
import galmevel.viewController.ChannelDetailView;
import galmevel.viewController.OAuthView;
import galmevel.viewController.PanelLifecycle;
import galmevel.viewController.PanelRegistry;
import galmevel.viewController.WeiboController;

public class MediaActivity extends Activity {
	public static final int NOTIFY_ME_ID = 1337;
	/**
	 * Static, so it is shared across instances. onResume sets it in modes 2 and 3, and onStop
	 * reads it to decide whether to post the notification.
	 */
	public static boolean keepPlaying = false;
	/**
	 * Music volume read in onCreate; HeadsetPlugReceiver writes it back on plug events.
	 */
	public static int savedVolume = 0;
	Analytics stats;
	GoogleAnalyticsTracker analyticsTracker;
	private ChannelChosenListener channelChosenListener = new PlayCallback(
			this);
	ShareController shareController;
	private ShareResultListener shareResultListener = new ModeCallback(this);
	PanelLifecycle panel = new ControlCallback(this);
	ChannelInfo channel;
	PanelLifecycle panelListener;
	WeiboController weiboController;
	Handler handler = new MediaHandler(this);
	private PanelRegistry panelRegistry = new PanelRegistryImpl(this);
	private HeadsetPlugReceiver headsetReceiver;
	private int weiboType = 0;
	/**
	 * currentMode holds the last layoutType that setState applied, and previousMode the one before
	 * it. Both start at 0.
	 */
	int currentMode, previousMode;

	private ChannelDetailView channelDetailView;
	RelativeLayout channelView, playerLayout;
	ViewGroup rootView;
	RelativeLayout container;
	private ValueListener valueListener = new ValueListenerImpl(this);
	OAuthView currentPanel;
	/**
	 * True between onPause and onResume.
	 */
	boolean inBackground;
	private SimpleCallback simpleCallback = new SimpleCallbackImpl(this);
	private ProgressListener progressListener = new ProgressListenerImpl(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent startupIntent = getIntent();
		if (startupIntent == null) {
			Log.w("MediaActivity", "no intent");
			finish();
		}
		// Defaults to 2 (player on top, panel below) for data-URI launches and when the extra is
		// absent.
		int weiboMode = 2;
		channel = new ChannelInfo();
		// A data string takes precedence over all extras: only url is set, and every other
		// ChannelInfo field keeps its default.
		if (startupIntent.getDataString() != null) {
			channel.url = startupIntent.getDataString();
		} else {
			weiboMode = startupIntent.getIntExtra("weiboview_state", 2);
			// Mode 5 has no channel. channel becomes null and only weibo_type is read, which
			// setChannel later passes to showChannel.
			if (weiboMode != 5) {
				channel.url = startupIntent.getStringExtra("channel_url");
				channel.videoList = startupIntent
						.getStringExtra("channel_video_list");
				channel.name = startupIntent.getStringExtra("channel_name");
				channel.id = startupIntent.getIntExtra("channel_id", 0);
				channel.cpId = startupIntent.getIntExtra("channel_cpid", 0);
				channel.price = startupIntent.getIntExtra("channel_price", 0);
				channel.version = startupIntent
						.getLongExtra("channel_version", 0L);
				channel.bVersion = startupIntent.getLongExtra(
						"chanel_bversion", 0L);
				channel.sVersion = startupIntent.getLongExtra(
						"chanel_sversion", 0L);
				channel.type = startupIntent.getIntExtra("channel_type", 0);
				channel.urlStates = startupIntent
						.getStringExtra("channel_urlstates");
				channel.fav = startupIntent.getIntExtra("channel_fav", 0);
				channel.epgDate = startupIntent
						.getStringExtra("channel_epg_date");
				channel.shareImageUrl = startupIntent
						.getStringExtra("channel_share_image_url");
				channel.referrer = startupIntent.getIntExtra("referrer", 0);
				channel.loadingUrl = startupIntent
						.getStringExtra("channel_loadingurl");
				channel.loadingVersion = startupIntent.getLongExtra(
						"channel_loadingVersion", 0L);
				channel.loadingImgName = startupIntent
						.getStringExtra("channel_loadingimgname");
			} else {
				weiboType = startupIntent.getIntExtra("weibo_type", 0);
				channel = null;
			}
		}

		ViewGroup.LayoutParams fullDisplayParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		channelDetailView = new ChannelDetailView(this, handler);
		channelView = (RelativeLayout) channelDetailView.getView();
		// Ids 1, 2 and 3 are the anchors for the BELOW rules in setState. Changing them breaks
		// those layouts.
		channelView.setId(2);
		weiboController = new WeiboController(this, weiboMode, handler,
				panelRegistry);
		weiboController.setChannelListener(channelChosenListener);
		rootView = weiboController.getRootView();
		rootView.setId(3);

		playerLayout = new RelativeLayout(this);
		playerLayout.setId(1);

		// Without the application object, stats and analyticsTracker stay null and are passed to
		// ShareController as null.
		GalmevelApplication dapp = (GalmevelApplication) getApplication();
		if (dapp != null) {
			stats = dapp.getAnalytics();
			analyticsTracker = dapp.getTracker();
		}

		shareController = new ShareController(this, stats,
				analyticsTracker);
		shareController.setShareResultListener(shareResultListener);
		shareController.setPanelRegistry(panelRegistry);
		shareController.setProgressListener(progressListener);
		shareController.callback = simpleCallback;
		shareController.setValueListener(valueListener);
		// ShareController's view fills playerLayout; setState sizes playerLayout itself.
		playerLayout.addView(shareController.getView(), fullDisplayParams);

		container = new RelativeLayout(this);
		// Children added later draw above earlier ones, so the write panel is topmost and the
		// player sits above the details and weibo views.
		container.addView(rootView);
		container.addView(channelView);
		container.addView(playerLayout);
		container.addView(weiboController.getWritePanel().getView());
		setContentView(container);
		// In mode 5 this passes a null channel to both WeiboController and the detail view.
		setChannel(channel);

		setState(weiboMode);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Written only here, so plug events restore the level from when this screen was created.
		savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		headsetReceiver = new HeadsetPlugReceiver(this);
		IntentFilter headsetFilter = new IntentFilter();
		// Priority 999 places this receiver ahead of lower-priority receivers for the plug
		// broadcast.
		headsetFilter.setPriority(999);
		headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, headsetFilter);
	}

	@Override
	protected void onPause() {
		inBackground = true;
		// Playback pauses for live or VOD video channels and when there is no channel; other
		// channel types keep playing in the background.
		if (channel != null) {
			if (channel.type == ChannelInfo.TYPE_LIVE_VIDEO || channel.type == ChannelInfo.TYPE_VOD_VIDEO) {
				shareController.pause();
			}
		} else {
			shareController.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		inBackground = false;
		// Only modes 2 and 3 hand the channel back to ShareController and set keepPlaying; mode 6
		// is not included here.
		if (currentMode == 2 || currentMode == 3) {
			shareController.setChannel(channel);
			keepPlaying = true;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Removes the ongoing notification posted by onStop once the activity is visible again.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ME_ID);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The notification needs a channel, so none is posted in mode 5, where channel is null.
		if (keepPlaying && channel != null) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			Intent intent = new Intent(this, MediaActivity.class);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent.
			intent.putExtra("URL", channel.url);
			// SINGLE_TOP delivers the intent to the running instance when it is already on top,
			// instead of creating another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, getString(R.string.app_name),
					getString(R.string.play_radio), pi);
			// FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user; onStart
			// or onDestroy cancels it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.tickerText = getString(R.string.tickerText);
			nm.notify(NOTIFY_ME_ID, notification);
		}
		super.onStop();
	}

	boolean destroyed = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ME_ID);
		if (shareController != null) {
			shareController.release();
		}
		if (weiboController != null) {
			weiboController.resetChannelState();
		}
		PlaybackLauncher.intentSent = false;
		unregisterReceiver(headsetReceiver);
	}

	public final boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back, ShareController goes first while the player is visible. Next comes the visible
		// currentPanel, or WeiboController if there is none. The first one to return true consumes
		// the key; otherwise the default Activity handling runs and finishes the screen.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareController != null
					&& playerLayout.getVisibility() == View.VISIBLE) {
				handled = shareController.handleKey(keyCode);
				if (handled)
					return handled;
			}
			if (currentPanel != null && currentPanel.isVisible()) {
				handled = currentPanel.handleBack(keyCode);
			} else {
				handled = weiboController.handleAction(keyCode);
			}
			if (handled)
				return handled;
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// The result is ignored, so volume keys also reach the default handling below.
				shareController.handleKey(keyCode);
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu items come from WeiboController, which also handles the selections in
		// onContextItemSelected.
		WeiboController.buildCommentMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = weiboController.onCommentMenuItem(item);
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	void setChannel(ChannelInfo channel) {
		this.channel = channel;
		// weiboType is 0 unless the activity started in mode 5.
		weiboController.showChannel(weiboType, this.channel);
		channelDetailView.setChannel(this.channel);
	}

	// View ids used as anchors: 1 = player, 2 = channel details, 3 = weibo panel
	void setState(int layoutType) {
		// Set even when layoutType matches no case, so previousMode then equals currentMode.
		previousMode = currentMode;
		switch (layoutType) {
		case 1: {
			weiboController.setMode(1);
			RelativeLayout.LayoutParams channelViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Mode 1 places the details below the player id and the weibo panel below the details,
			// with the player hidden.
			channelViewParams.addRule(RelativeLayout.BELOW, 1);
			channelView.setLayoutParams(channelViewParams);
			RelativeLayout.LayoutParams weiboViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			weiboViewParams.addRule(RelativeLayout.BELOW, 2);
			rootView.setLayoutParams(weiboViewParams);
			channelView.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			playerLayout.setVisibility(View.GONE);
			currentMode = 1;
		}
			break;
		// Modes 2 and 6 pin the player to the top at a third of the screen height (e.g. 800 / 3 =
		// 266 px). The weibo panel is stretched between the player and the bottom.
		case 2:
		case 6: {
			weiboController.setMode(layoutType);
			RelativeLayout.LayoutParams playerViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					GalmevelApplication.screenHeight / 3);
			playerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			playerLayout.setLayoutParams(playerViewParams);
			RelativeLayout.LayoutParams weiboViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			weiboViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			weiboViewParams.addRule(RelativeLayout.BELOW, 1);
			rootView.setLayoutParams(weiboViewParams);
			shareController.setLayoutMode(2);
			playerLayout.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			channelView.setVisibility(View.GONE);
			currentMode = layoutType;
		}
			break;
		case 3: {
			weiboController.setOnlyWatchMode();

			// Keeps whatever rules the player already had, such as ALIGN_PARENT_TOP from mode 2,
			// and changes only its height. channelView's visibility is left as it was.
			RelativeLayout.LayoutParams fillParentPlayerParams = (RelativeLayout.LayoutParams) playerLayout
					.getLayoutParams();
			fillParentPlayerParams.height = ViewGroup.LayoutParams.FILL_PARENT;
			playerLayout.setLayoutParams(fillParentPlayerParams);
			playerLayout.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.GONE);
			shareController.setLayoutMode(1);
			currentMode = 3;
		}
			break;
		case 4: {
			// Same arrangement as mode 1, except WeiboController is put in no-video mode instead
			// of setMode(1).
			weiboController.setNoVideoMode();
			RelativeLayout.LayoutParams weiboViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			weiboViewParams.addRule(RelativeLayout.BELOW, 2);
			rootView.setLayoutParams(weiboViewParams);

			RelativeLayout.LayoutParams channelViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			channelViewParams.addRule(RelativeLayout.BELOW, 1);
			channelView.setLayoutParams(channelViewParams);

			channelView.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			playerLayout.setVisibility(View.GONE);
			currentMode = 4;
		}
			break;
		case 5: {
			// The weibo panel alone fills the whole container.
			weiboController.setMode(layoutType);

			RelativeLayout.LayoutParams weiboViewParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			rootView.setLayoutParams(weiboViewParams);
			rootView.setVisibility(View.VISIBLE);
			playerLayout.setVisibility(View.GONE);
			channelView.setVisibility(View.GONE);
			currentMode = 5;
		}
			break;
		// Unknown types change nothing except previousMode.
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only ShareController reacts to orientation; the layout mode stays as it is.
		shareController.onOrientationChanged(newConfig.orientation);
	}

}
