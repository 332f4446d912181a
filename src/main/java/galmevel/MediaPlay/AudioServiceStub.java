/*
 * Service-side base of the audio interface: a Binder that decodes incoming transactions and calls
 * the abstract IAudioService methods a concrete service supplies. asInterface hands clients this
 * object itself when it lives in their process and an AudioServiceProxy otherwise. The numbered
 * codes below are the contract shared with that proxy.
 */
package galmevel.MediaPlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AudioServiceStub extends Binder implements IAudioService {
	/**
	 * Each code must match the one AudioServiceProxy sends for the same method, and codes must
	 * stay distinct.
	 */
	static final int PLAY_TRANSACTION = 1;
	static final int PAUSE_TRANSACTION = 2;
	static final int RESUME_TRANSACTION = 3;
	static final int STOP_TRANSACTION = 4;
	static final int VOLUME_TRANSACTION = 5;
	static final int BUFFERED_PERCENT_TRANSACTION = 6;
	static final int CURRENT_POSITION_TRANSACTION = 7;
	static final int PLAYING_STATE_TRANSACTION = 8;
	static final int DURATION_TRANSACTION = 9;

	public AudioServiceStub() {
		// Lets queryLocalInterface on this binder return the object itself, so same-process
		// callers skip parceling.
		this.attachInterface(this, "galmevel.MediaPlay.IAudio");
	}

	public static IAudioService asInterface(IBinder binder) {
		// A null binder yields null rather than a proxy.
		if (binder == null) {
			return null;
		}
		IInterface iin = binder.queryLocalInterface("galmevel.MediaPlay.IAudio");
		if ((iin != null) && ((iin instanceof IAudioService))) {
			return ((IAudioService) iin);
		}
		// Any other binder, including one from another process, is wrapped so calls are
		// marshalled.
		return new AudioServiceProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("galmevel.MediaPlay.IAudio");
			return true;
		}
		case PLAY_TRANSACTION: {
			// Throws SecurityException when the caller's token differs from the descriptor.
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			String _arg0 = data.readString();
			int _arg1 = data.readInt();
			playUrl(_arg0,_arg1);
			// Written before any result so the proxy's readException sees the status first.
			reply.writeNoException();
			return true;
		}
		case PAUSE_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			pausePlayback();
			reply.writeNoException();
			return true;
		}
		case RESUME_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			resumePlayback();
			reply.writeNoException();
			return true;
		}
		case STOP_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			stopPlayback();
			reply.writeNoException();
			return true;
		}
		case VOLUME_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			int _arg0 = data.readInt();
			setVolume(_arg0);
			reply.writeNoException();
			return true;
		}
		case BUFFERED_PERCENT_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			int _result = getBufferedPercent();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case CURRENT_POSITION_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			int _result = getPosition();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case PLAYING_STATE_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			boolean _result = isPlaying();
			reply.writeNoException();
			// Booleans travel as the int 1 or 0.
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case DURATION_TRANSACTION: {
			data.enforceInterface("galmevel.MediaPlay.IAudio");
			int _result = getDuration();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		}
		// Unrecognised codes fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
