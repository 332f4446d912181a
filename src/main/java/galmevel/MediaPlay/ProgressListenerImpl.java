/*
 * Set on ShareController, which forwards PlayerController's percent here. Any value below 100
 * keeps the spinner visible, and 100 or more hides it.
 */
package galmevel.MediaPlay;

/**
 * The player's buffered percent: the weibo panel's spinner shows while the stream buffers.
 */
final class ProgressListenerImpl implements ProgressListener {
	final MediaActivity owner;

	ProgressListenerImpl(MediaActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgress(int progress) {
		owner.weiboController.setProgressVisible(progress < 100);
	}
}
