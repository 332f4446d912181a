/*
 * Remote audio playback contract. AudioServiceStub implements it on the service side and
 * AudioServiceProxy marshals it for clients, with int and boolean results read back from the
 * binder reply.
 */
package galmevel.MediaPlay;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAudioService extends IInterface {

	public abstract void stopPlayback() throws RemoteException;

	public abstract void setVolume(int percent) throws RemoteException;

	public abstract void playUrl(String url, int mode)
			throws RemoteException;

	public abstract void pausePlayback() throws RemoteException;

	public abstract void resumePlayback() throws RemoteException;

	public abstract int getDuration() throws RemoteException;

	public abstract int getPosition() throws RemoteException;

	public abstract int getBufferedPercent() throws RemoteException;

	public abstract boolean isPlaying() throws RemoteException;
}
