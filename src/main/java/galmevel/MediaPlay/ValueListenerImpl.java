/*
 * Both branches check currentMode, so repeating a request changes nothing. Leaving full screen
 * happens only from mode 3 and goes back to previousMode.
 */
package galmevel.MediaPlay;

import android.content.pm.ActivityInfo;

/**
 * The player asks for the full screen (3) or to leave it (any other value): the activity switches
 * its layout, back to the one it had before, and the screen orientation.
 */
final class ValueListenerImpl implements ValueListener {
	final MediaActivity owner;

	ValueListenerImpl(MediaActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onValueChanged(int value) {
		if (value == 3 && owner.currentMode != 3) {
			owner.setState(3);
			owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (value != 3 && owner.currentMode == 3) {
			owner.setState(owner.previousMode);
			owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
