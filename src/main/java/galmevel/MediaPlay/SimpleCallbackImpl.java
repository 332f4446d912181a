/*
 * Portrait is requested before the state message is sent. Messages 116 and 111 go to the
 * activity's handler, chosen by whether currentMode is 6.
 */
package galmevel.MediaPlay;

import android.content.pm.ActivityInfo;

/**
 * The player was closed: as with the weibo panel's only-chat button, the player stops and the
 * weibo panel stays, upright (state 1, or 5 when the player was opened from the weibo-only state 6).
 */
final class SimpleCallbackImpl implements SimpleCallback {
	final MediaActivity owner;

	SimpleCallbackImpl(MediaActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onDone() {
		owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		owner.handler.sendEmptyMessage(owner.currentMode == 6 ? 116 : 111);
	}
}
