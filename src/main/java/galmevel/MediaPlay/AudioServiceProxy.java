/*
 * Client side of the audio interface, where each IAudioService method becomes one blocking binder
 * transaction on the remote service. A call obtains a request and a reply Parcel, writes the
 * interface token and then its arguments, and transacts with the matching AudioServiceStub code.
 * It then rethrows any exception the service reported, reads an int result where one is returned,
 * and recycles both parcels. Argument and result order must match what AudioServiceStub.onTransact
 * reads and writes.
 */
package galmevel.MediaPlay;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AudioServiceProxy implements IAudioService {
	/**
	 * The service's binder as passed to AudioServiceStub.asInterface; every call transacts on it.
	 */
	private IBinder remote;

	AudioServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void playUrl(String url, int mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Must equal the descriptor the stub enforces, or the service throws SecurityException
			// instead of running the call.
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			// Written string first, then int, the order in which the stub reads them.
			data.writeString(url);
			data.writeInt(mode);
			// Flags 0 make the call wait for the service to fill the reply.
			this.remote
					.transact(AudioServiceStub.PLAY_TRANSACTION, data, reply, 0);
			// Rethrows an exception the service recorded in the reply; on success the stub wrote a
			// no-exception marker first.
			reply.readException();
		} finally {
			// Recycled in finally so both pooled parcels go back even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public final void pausePlayback() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(AudioServiceStub.PAUSE_TRANSACTION, data,
					reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public final void resumePlayback() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(AudioServiceStub.RESUME_TRANSACTION, data,
					reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public final void stopPlayback() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(AudioServiceStub.STOP_TRANSACTION, data,
					reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setVolume(int percent) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			// Passed through unchanged; no range check happens on this side.
			data.writeInt(percent);
			this.remote.transact(AudioServiceStub.VOLUME_TRANSACTION, data,
					reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getBufferedPercent() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(
					AudioServiceStub.BUFFERED_PERCENT_TRANSACTION, data, reply,
					0);
			reply.readException();
			// The int the stub wrote right after the no-exception marker.
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getPosition() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(
					AudioServiceStub.CURRENT_POSITION_TRANSACTION, data, reply,
					0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final boolean isPlaying() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(AudioServiceStub.PLAYING_STATE_TRANSACTION,
					data, reply, 0);
			reply.readException();
			// The stub sends 1 or 0, so any nonzero value reads as playing.
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final int getDuration() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken("galmevel.MediaPlay.IAudio");
			this.remote.transact(AudioServiceStub.DURATION_TRANSACTION, data,
					reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
}
