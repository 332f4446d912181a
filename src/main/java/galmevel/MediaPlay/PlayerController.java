/*
 * Routes playback of one channel at a time either to the bound audio service or to an in-process
 * MediaEngine, chosen by a play mode derived from the channel type. For audio, play() either
 * starts and binds the service, with AudioServiceConnection finishing the start on connect, or
 * calls the already bound service directly. For video it registers VideoReceiver and starts the
 * engine. Queries and volume go to whichever back end the current mode selects, giving default
 * values when none applies. Engine events are passed to the Starter, PercentListener and Callback
 * fields, and onStart and stop pair statistics records through statsPending.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import galmevel.Media.MediaEngine;
import galmevel.Media.OnCompletionListener;
import galmevel.Media.OnProgressListener;
import galmevel.Media.OnStartListener;
import galmevel.Media.PlayChecker;
import galmevel.analytics.Analytics;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;

/**
 * Plays channels through the audio service or the video engine.
 */
public final class PlayerController implements OnStartListener, OnProgressListener,
		OnCompletionListener, PlayChecker, StreamSource {
	/**
	 * Notification id that AudioEngineReceiver cancels when it shuts the audio service down.
	 */
	public static final int NOTIFY_ME_ID = 1337;
	/**
	 * Created and registered on the first audio play and reused afterwards; release() unregisters
	 * it.
	 */
	AudioEngineReceiver audioReceiver;
	AudioServiceConnection serviceConnection;
	Checker checker;
	Context context;
	ChannelInfo current;
	MediaEngine engine;
	/**
	 * Set by AudioServiceConnection on connect and cleared on disconnect; while null, audio
	 * queries return 0 or false and play() binds the service.
	 */
	IAudioService audioService;
	Intent serviceIntent;
	PercentListener progressListener;
	Callback completionListener;
	Starter starter;
	/**
	 * Selected back end: 1 or 3 route to the audio service, 2, 4 or 5 to the engine, and -1 to
	 * neither.
	 */
	int mode;
	/**
	 * Set when the engine is told to play and cleared by VideoReceiver; while set, play() in a
	 * video mode returns 3 without starting anything.
	 */
	boolean videoStarted = false;
	Analytics stats;
	private VideoReceiver videoReceiver;
	/**
	 * Set when onStart records a playback and cleared once stop() records the session, so each
	 * start yields at most one session record.
	 */
	private boolean statsPending = false;
	RelativeLayout container;

	/**
	 * Static, so it is shared by every controller: the last channel sent to the audio service, its
	 * URL cut at the first '?', used to recognise a stream already playing.
	 */
	public static ChannelInfo sharedCurrent;

	public PlayerController(Context context, Analytics stats,
			RelativeLayout container) {
		this.stats = stats;
		this.context = context;
		this.mode = -1;
		this.container = container;
		current = new ChannelInfo();

		engine = new MediaEngine(this.context, this.container);
		engine.setOnStartListener(this);
		engine.setOnProgressListener(this);
		engine.setOnCompletionListener(this);
		engine.setPlayChecker(this);

	}

	/**
	 * Release all resources.
	 */
	public final void release() {

		// Only what this controller created is unregistered or unbound; the engine itself is not
		// released here.
		if (audioReceiver != null)
			context.unregisterReceiver(audioReceiver);
		if (videoReceiver != null)
			context.unregisterReceiver(videoReceiver);
		if (serviceConnection != null)
			context.unbindService(serviceConnection);
	}

	public final int play(ChannelInfo info) {
		// Example: a TYPE_LIVE_AUDIO channel gives mode 1 and takes the audio branch,
		// TYPE_VOD_VIDEO gives 4 and takes the engine branch, and -1 falls to default.
		int mode = getModeFor(info);
		if (stats != null)
			stats.markStart();
		else {
			stats = ((GalmevelApplication) context.getApplicationContext())
					.getAnalytics();
			stats.markStart();
		}
		switch (mode) {
		case 1:
		case 3: {
			// check for audio engine
			if (audioService == null) {
				// Stored before binding because onServiceConnected reads current and mode to start
				// playback later.
				current.copyFrom(info);
				this.mode = mode;
				if (serviceIntent == null)
					serviceIntent = new Intent(context, AudioService.class);
				if (audioReceiver == null) {
					audioReceiver = new AudioEngineReceiver(this);
					context.registerReceiver(audioReceiver, new IntentFilter(
							"galmevel.Media.AudioEngine"));
				}
				if (serviceConnection == null)
					serviceConnection = new AudioServiceConnection(this);
				// Started as well as bound, so the service keeps running once this controller
				// unbinds; playback itself begins in onServiceConnected.
				context.startService(serviceIntent);
				context.bindService(serviceIntent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			}
			else {
				current.copyFrom(info);
				this.mode = mode;
				try {
					// Attach check: a stored "x/a" matches a current "x/a?k=1" (not "x/ab"), so a
					// stream already playing is reported as started, not restarted.
					if (audioService.isPlaying() && sharedCurrent != null
							&& sharedCurrent.url != null
							&& current.url.split("\\?")[0].equals(sharedCurrent.url))
						this.onStart();
					else {
						audioService.playUrl(current.url, this.mode);
						int sepIndex = current.url.indexOf('?');
						if (sharedCurrent == null)
							sharedCurrent = new ChannelInfo();
						sharedCurrent.copyFrom(current);
						sharedCurrent.position = -1;
						if (sepIndex < 0)
							sharedCurrent.url = current.url;
						else
							sharedCurrent.url = current.url.substring(0, sepIndex);
					}
				} catch (RemoteException e) {
					// A failed call to the bound service returns 2 and leaves sharedCurrent as it
					// was, though current and mode are already updated.
					return 2;
				}
			}
		}
			break;
		case 2:
		case 4:
		case 5: {
			// check for video engine
			if (videoStarted) {
				// Returns 3 while video is marked started and 1 with no container to host it; both
				// return before current and mode change.
				return 3;
			} else if (container == null)
				return 1;
			else if (engine == null) {
				engine = new MediaEngine(context, container);
				engine.setOnStartListener(this);
				engine.setOnProgressListener(this);
				engine.setOnCompletionListener(this);
				engine.setPlayChecker(this);
			}
			if (videoReceiver == null) {
				videoReceiver = new VideoReceiver(this);
				context.registerReceiver(videoReceiver, new IntentFilter(
						"galmevel.Media.VideoEngine"));
			}
			current.copyFrom(info);
			this.mode = mode;
			// Set before the engine starts, so another play() is refused until VideoReceiver
			// clears it.
			videoStarted = true;
			engine.play(current.url, this.mode);
		}
			break;
		default:
			// current keeps the last channel, so the next play can copy into it.
			this.mode = -1;
		}
		return 0;
	}

	public static int getModeFor(ChannelInfo info) {
		// determine the play mode from the channel type
		int mode = -1;
		// A null channel or URL gives -1, as does any type other than the three mapped below.
		if (info == null || info.url == null)
			return mode;
		if (info.type == ChannelInfo.TYPE_LIVE_VIDEO)
			mode = 2;
		else if (info.type == ChannelInfo.TYPE_LIVE_AUDIO)
			mode = 1;
		else if (info.type == ChannelInfo.TYPE_VOD_VIDEO)
			mode = 4;
		return mode;
	}

	@Override
	public final int getDuration() {
		int result = 0;
		// Video modes ask the engine and audio modes the service; a failed remote call, a missing
		// back end or mode -1 all give 0.
		if (((this.mode == 2) || (this.mode == 5) || (this.mode == 4))
				&& engine != null)
			result = engine.getDuration();
		else if (this.mode == 1 || this.mode == 3) {
			if (audioService != null)
				try {
					result = audioService.getDuration();
				} catch (RemoteException e) {
					result = 0;
				}
		}
		return result;
	}

	@Override
	public final int getPosition() {
		int result = 0;
		if (((this.mode == 2) || (this.mode == 5) || (this.mode == 4))
				&& engine != null)
			result = engine.getPosition();
		else if (this.mode == 1 || this.mode == 3) {
			if (audioService != null)
				try {
					result = audioService.getPosition();
				} catch (RemoteException e) {
					result = 0;
				}
		}
		return result;
	}

	@Override
	public final int getBufferedPercent() {
		int result = 0;
		if (((mode == 2) || (mode == 5) || (mode == 4)) && engine != null) {
			result = engine.getBufferedPercent();
		} else if (mode == 1 || mode == 3) {
			if (audioService != null)
				try {
					result = audioService.getBufferedPercent();
				} catch (RemoteException e) {
					result = 0;
				}
		}
		return result;
	}

	/**
	 * Get current mode.
	 */
	public final int getMode() {
		return this.mode;
	}

	@Override
	public final int getVideoStatus() {
		int result = 0;
		if (((mode == 2) || (mode == 5) || (mode == 4)) && engine != null)
			result = engine.getVideoStatus();
		return result;
	}

	@Override
	public final SurfaceView getSurfaceView() {
		if (((this.mode == 2) || (this.mode == 5) || (this.mode == 4))
				&& engine != null)
			return this.engine.getSurfaceView();
		return null;
	}

	@Override
	public final boolean isPlaying() {
		boolean result = false;
		// For video this reports the started flag rather than asking the engine.
		if (((this.mode == 2) || (this.mode == 5) || (this.mode == 4))
				&& engine != null)
			result = videoStarted;
		else if (this.mode == 1 || this.mode == 3)
			if (audioService != null)
				try {
					result = audioService.isPlaying();
				} catch (RemoteException e) {
					result = false;
				}
		return result;
	}

	@Override
	public final void setVolume(int volume) {
		if (((this.mode == 2) || (this.mode == 5) || (this.mode == 4))
				&& engine != null)
			engine.setVolume(volume);
		else if (this.mode == 1 || this.mode == 3)
			if (audioService != null)
				try {
					audioService.setVolume(volume);
				} catch (RemoteException e) {
				}
	}

	@Override
	public final void stop() {
		// release audio
		if (audioService != null)
			try {
				// Runs whenever a service is bound, whatever the mode; the engine below is
				// likewise released whenever it exists, on a background ReleaseTask so stop() does
				// not wait for it.
				audioService.stopPlayback();
			} catch (RemoteException e) {
			}
		// release video
		if (engine != null) {
			(new ReleaseTask(this)).execute();
		}
		// stats
		if (stats != null) {
			// A session is recorded only after onStart set statsPending, so repeated stop() calls
			// record it once.
			if (statsPending) {
				// end session only if pending
				stats.trackSession("1", current.url);
				statsPending = false;
			}
		} else if (statsPending) {
			stats = ((GalmevelApplication) context.getApplicationContext())
					.getAnalytics();
			stats.trackSession("1", current.url);
			statsPending = false;
		}
	}

	@Override
	public final void onStart() {
		// With no starter set, neither the starter nor statistics are touched and statsPending
		// stays as it was.
		if (starter != null) {
			// start playback
			starter.start();
			// stats
			if (stats != null) {
				stats.markEnd();
				stats.trackPlayback("1", current.url, current.referrer);
				statsPending = true;
			} else {
				stats = ((GalmevelApplication) context.getApplicationContext())
						.getAnalytics();
				stats.markEnd();
				stats.trackPlayback("1", current.url, current.referrer);
				statsPending = true;
			}
		}
	}

	@Override
	public final void onProgress(int percent) {
		if (progressListener != null)
			progressListener.onPercent(percent);
	}

	@Override
	public final void onCompletion() {
		if (completionListener != null)
			completionListener.onCompleted();
	}

	/**
	 * Asks the checker whether playback may proceed.
	 * 
	 * @return the checker's answer, false without a checker.
	 */
	@Override
	public final boolean canPlay() {
		return checker != null && checker.check();
	}
}
