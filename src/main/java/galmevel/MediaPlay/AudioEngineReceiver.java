/*
 * Turns broadcasts from the audio service into calls on PlayerController: 1 calls onStart, 3
 * passes the percent extra to onProgress, and 2 or 4 tear down the service link that the
 * controller keeps in its audioService, audioReceiver, serviceConnection and serviceIntent fields.
 * The teardown reads and clears those shared fields, so it runs at most once per binding. A second
 * 2 or 4 finds audioService null and does nothing.
 */
package galmevel.MediaPlay;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "galmevel.Media.AudioEngine" broadcasts and dispatches on "action_type"; a missing extra
 * reads as 0 and is ignored.
 */
final class AudioEngineReceiver extends BroadcastReceiver {
	/**
	 * The controller whose service fields this receiver reads and clears, and which hears start
	 * and progress.
	 */
	final PlayerController owner;

	AudioEngineReceiver(PlayerController owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("action_type", 0)) {
		case 1:
			owner.onStart();
			break;
		case 2:
			// Cases 2 and 4 tear down the same way: cancel the notification, unregister, unbind
			// and stop the service.
			if (owner.audioService != null) {
				((NotificationManager) owner.context
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(PlayerController.NOTIFY_ME_ID);
				if (owner.audioReceiver != null)
					owner.context.unregisterReceiver(owner.audioReceiver);
				if (owner.serviceConnection != null)
					owner.context.unbindService(owner.serviceConnection);
				owner.context.stopService(owner.serviceIntent);
				// Clearing the fields keeps release() from unregistering or unbinding twice and
				// makes the next play() bind again.
				owner.audioReceiver = null;
				owner.audioService = null;
				owner.serviceIntent = null;
				owner.serviceConnection = null;
			}
			break;
		case 3:// refresh percent.
			// A broadcast without a percent extra reports 0.
			int percent = intent.getIntExtra("percent", 0);
			owner.onProgress(percent);
			break;
		case 4: {
			if (owner.audioService != null) {
				((NotificationManager) owner.context
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(PlayerController.NOTIFY_ME_ID);
				if (owner.audioReceiver != null)
					owner.context.unregisterReceiver(owner.audioReceiver);
				if (owner.serviceConnection != null)
					owner.context.unbindService(owner.serviceConnection);
				owner.context.stopService(owner.serviceIntent);
				owner.audioReceiver = null;
				owner.audioService = null;
				owner.serviceIntent = null;
				owner.serviceConnection = null;
			}
			break;
		}
		}
	}
}
