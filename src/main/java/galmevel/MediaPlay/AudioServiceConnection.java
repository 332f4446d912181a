/*
 * Finishes the audio start that PlayerController.play begins when no service is bound yet. On
 * connect it wraps the binder in owner.audioService. It then either reports a matching stream that
 * is already playing as started, or marks the statistics start, asks the service to play the
 * controller's current channel in its mode, and records that channel in the static sharedCurrent.
 */
package galmevel.MediaPlay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import galmevel.model.ChannelInfo;

final class AudioServiceConnection implements ServiceConnection {
	final PlayerController owner;

	AudioServiceConnection(PlayerController owner) {
		this.owner = owner;
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Cleared so the controller's audio queries return defaults and its next play() starts and
		// binds the service again.
		owner.audioService = null;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.audioService = AudioServiceStub.asInterface(service);
		try {
			if (owner.audioService != null) {
				if (owner.audioService.isPlaying()
						&& PlayerController.sharedCurrent != null
						&& PlayerController.sharedCurrent.url != null
						&& owner.current.url.split("\\?")[0]
								.equals(PlayerController.sharedCurrent.url))
					owner.onStart();
				else if (owner.current != null) {
					if (owner.stats != null)
						owner.stats.markStart();
					owner.audioService.playUrl(owner.current.url, owner.mode);
					int sepIndex = owner.current.url.indexOf('?');
					if (PlayerController.sharedCurrent == null)
						PlayerController.sharedCurrent = new ChannelInfo();
					PlayerController.sharedCurrent.copyFrom(owner.current);
					PlayerController.sharedCurrent.position = -1;
					if (sepIndex < 0)
						PlayerController.sharedCurrent.url = owner.current.url;
					else
						PlayerController.sharedCurrent.url = owner.current.url
								.substring(0, sepIndex);
				}
			}
		} catch (RemoteException e) {
		}
	}
}
