/*
 * Passes every touch on the video layout to the video controls once they exist.
 */
package galmevel.MediaPlay;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the video brings its hidden controls back.
 */
final class PlayerTouchListener implements View.OnTouchListener {
	final ShareController owner;

	PlayerTouchListener(ShareController owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (owner.videoController != null)
			owner.videoController.onTouch(event);
		// Returning true consumes the touch, so the layout keeps receiving the rest of the
		// gesture.
		return true;
	}
}
