/*
 * Owns one PlayerController and registers itself with it as checker, starter, progress listener
 * and completion listener, so playback events flow back through this class to the activity's
 * listeners. The video and audio panels are built lazily, on the first channel of their type, and
 * kept for later channels. Both panels share the exit listener and this object's callbacks. The
 * paused flag gates starting, and layoutMode is applied to every panel, including ones created
 * later.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import galmevel.analytics.Analytics;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.viewController.PanelRegistry;

/**
 * The player area of MediaActivity. It plays a channel through PlayerController and shows the
 * video controls (ChannelVideoController) or, for a radio channel, the audio panel (PlayerPanel),
 * with the loading overlay (LoadingController) until the stream starts. setChannel checks the
 * channel's url with ShareTask, whose message 7 starts the stream, and fetches the channel's
 * loading image with LoadingIconThread. Layout mode 2 is the small player, 1 the full screen.
 */
public final class ShareController implements Checker, Starter, PercentListener, Callback,
		ItemSelectListener, BooleanListener, IntListener {
	final Object lock = new Object();
	final MediaActivity activity;
	final PlayerController controller;
	/**
	 * Receives message 7 from ShareTask and retries the start; release removes any pending retry.
	 */
	final Handler handler = new ShareHandler(this);
	ChannelInfo channel;
	ShareResultListener resultListener;
	SimpleCallback callback;
	ChannelVideoController videoController;
	PlayerPanel audioPanel;
	/**
	 * Set by pause and cleared by setChannel; check() refuses to start a stream while it is set.
	 */
	private boolean paused;
	/**
	 * Starts as the small player (2).
	 */
	private int layoutMode = 2;
	/**
	 * The list last passed to play; onCompleted falls back to its second entry.
	 */
	private ChannelInfo[] channels;
	private PanelRegistry panelRegistry;
	private ProgressListener progressListener;
	private ValueListener valueListener;
	private final GoogleAnalyticsTracker tracker;
	private final RelativeLayout view, videoLayout, audioLayout;
	private final LoadingController loading;
	/**
	 * One instance serves both panels and the loading overlay's back button.
	 */
	private final View.OnClickListener exitListener = new PlayerExitListener(this);

	public ShareController(MediaActivity activity, Analytics stats,
			GoogleAnalyticsTracker tracker) {
		this.activity = activity;
		this.tracker = tracker;
		view = new RelativeLayout(activity);
		videoLayout = new RelativeLayout(activity);
		audioLayout = new RelativeLayout(activity);
		// Both layouts fill the root; setChannel makes exactly one of them visible.
		view.addView(videoLayout, -1, -1);
		view.addView(audioLayout, -1, -1);
		videoLayout.setOnTouchListener(new PlayerTouchListener(this));
		loading = new LoadingController(activity, view);
		loading.setBackListener(exitListener);
		controller = new PlayerController(activity, stats, videoLayout);
		// PlayerController reports back through these four hooks: check before starting, start
		// once playing, percent updates, and completion at the end.
		controller.checker = this;
		controller.starter = this;
		controller.progressListener = this;
		controller.completionListener = this;
	}

	public void setShareResultListener(ShareResultListener listener) {
		resultListener = listener;
	}

	public void setPanelRegistry(PanelRegistry registry) {
		panelRegistry = registry;
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public void setValueListener(ValueListener listener) {
		valueListener = listener;
	}

	public View getView() {
		return view;
	}

	/**
	 * Shows the controls for the channel's type, then checks its url and starts it.
	 */
	public void setChannel(ChannelInfo info) {
		// A new channel clears any pause, so its stream may start.
		paused = false;
		channel = info;
		boolean audio = info.type == ChannelInfo.TYPE_LIVE_AUDIO;
		if (audio) {
			if (audioPanel == null) {
				audioPanel = new PlayerPanel(activity, audioLayout, tracker);
				audioPanel.setStreamSource(controller);
				// Wired once, on creation; later channels reuse the panel and its listeners.
				join(audioPanel);
			}
			audioPanel.setChannel(info);
			audioPanel.showView();
		} else {
			if (videoController == null) {
				videoController = new ChannelVideoController(activity, videoLayout, tracker);
				videoController.setStreamSource(controller);
				join(videoController);
			}
			videoController.setChannel(info);
		}
		audioLayout.setVisibility(audio ? View.VISIBLE : View.GONE);
		videoLayout.setVisibility(audio ? View.GONE : View.VISIBLE);
		loading.setChannel(info);
		loading.setState(1);
		loading.show();
		// The icon is fetched only when both the image url and the application's data directory
		// are known.
		if (info.loadingUrl != null && GalmevelApplication.dataDir != null)
			new LoadingIconThread(this).start();
		new ShareTask(this).execute();
	}

	private void join(MediaControlBase panel) {
		panel.setClickListener(exitListener);
		panel.setItemSelectListener(this);
		panel.setPanelRegistry(panelRegistry);
		panel.setBooleanListener(this);
		panel.setIntListener(this);
		// A panel created while in full screen starts in full mode.
		panel.onModeChanged(layoutMode == 1 ? MediaControlBase.MODE_FULL : MediaControlBase.MODE_MINI);
	}

	/**
	 * Plays the first channel; the others are kept, and the second comes back when an on-demand
	 * first one ends.
	 */
	public void play(ChannelInfo[] list) {
		channels = list;
		// An empty array throws ArrayIndexOutOfBoundsException here.
		setChannel(list[0]);
	}

	public ChannelInfo[] getChannels() {
		return channels;
	}

	public void stop() {
		controller.stop();
	}

	public void pause() {
		paused = true;
		// Unlike stop, pause also blocks restarts until setChannel runs again.
		controller.stop();
	}

	/**
	 * A radio stream plays on in AudioService after the activity is gone.
	 */
	public void release() {
		// Dropping a pending message 7 keeps a queued retry from restarting playback after
		// release.
		handler.removeMessages(7);
		if (videoController != null)
			videoController.onPause();
		controller.release();
	}

	/**
	 * Back leaves the full screen; a volume key shows the volume on the bar.
	 */
	public boolean handleKey(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only in full screen with a listener set, where value 2 leaves full
			// screen. Otherwise false lets the activity handle back.
			if (layoutMode == 1 && valueListener != null) {
				valueListener.onValueChanged(2);
				return true;
			}
		} else if (audioLayout.getVisibility() == View.VISIBLE && audioPanel != null) {
			audioPanel.setVolume(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
					.getStreamVolume(AudioManager.STREAM_MUSIC));
		} else if (videoController != null) {
			videoController.onVolumeChanged();
		}
		return false;
	}

	public void setLayoutMode(int mode) {
		layoutMode = mode;
		// Panels get MODE_FULL for layout 1 and MODE_MINI for anything else.
		setPanelMode(mode == 1 ? MediaControlBase.MODE_FULL : MediaControlBase.MODE_MINI);
	}

	public void onOrientationChanged(int orientation) {
		// Only the panels change; layoutMode stays, so panels created later still follow it.
		setPanelMode(orientation == Configuration.ORIENTATION_LANDSCAPE ? MediaControlBase.MODE_FULL
				: MediaControlBase.MODE_MINI);
	}

	private void setPanelMode(int mode) {
		if (videoController != null)
			videoController.onModeChanged(mode);
		if (audioPanel != null)
			audioPanel.onModeChanged(mode);
	}

	/**
	 * Closes the share panel of the video controls or the share dialog of the audio panel.
	 */
	void close() {
		if (videoController != null && videoController.sharePanel != null)
			ChannelVideoController.toggleSharePanel(videoController, false);
		// The audio share dialog takes the controls' place, so the controls come back when it
		// hides.
		if (audioPanel != null && audioPanel.shareDialog.getVisibility() == View.VISIBLE) {
			audioPanel.shareDialog.setVisibility(View.GONE);
			audioPanel.controlLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A stream may start only while the activity is in front.
	 */
	@Override
	public boolean check() {
		return !paused;
	}

	@Override
	public void start() {
		// The stream is up, so the overlay goes. The video controls resume only when the video
		// layout is the one showing.
		loading.hide();
		if (videoController != null && videoLayout.getVisibility() == View.VISIBLE)
			videoController.onResume();
	}

	@Override
	public void onPercent(int percent) {
		if (progressListener != null)
			progressListener.onProgress(percent);
	}

	/**
	 * An on-demand video ended: the channel played before it comes back, or the overlay offers the
	 * way back.
	 */
	@Override
	public void onCompleted() {
		if (channels != null && channels.length > 1) {
			// The second channel plays alone in a one-entry list, so the next completion shows the
			// end overlay instead.
			play(new ChannelInfo[] { channels[1] });
		} else {
			loading.setState(2);
			loading.show();
		}
	}

	/**
	 * A channel picked in the player's own lists.
	 */
	@Override
	public void onItemSelected(ChannelInfo item) {
		// Replaces the channel list, which drops the fallback used by onCompleted.
		play(new ChannelInfo[] { item });
	}

	/**
	 * The zoom button: full screen (3) or back.
	 */
	@Override
	public void onResult(boolean landscape) {
		if (valueListener != null)
			valueListener.onValueChanged(landscape ? 3 : 2);
	}

	/**
	 * A share or sign-in post from the player: once it is sent (200) the channel's weibo list shows
	 * it.
	 */
	@Override
	public void onValue(int code) {
		if (code == 200)
			activity.weiboController.refreshChannelPanel();
	}
}
