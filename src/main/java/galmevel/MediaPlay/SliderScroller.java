/*
 * Runnable that drives a fling on its Slider. fling sets the fling state and a per-frame speed and
 * posts this runnable. Each run scrolls one step for 20 frames, snaps to a page and sets the idle
 * state on the next frame, then stops re-posting once the state is idle.
 */
package galmevel.MediaPlay;

final class SliderScroller implements Runnable {

	public SliderScroller(Slider slider1) {
		super();
		owner = slider1;
	}

	private int currentScrollX;
	private int frame;
	final Slider owner;
	private int speed;

	public final void fling(int i) {
		owner.scrollState = ScrollState.SCROLL_STATE_FLING;
		// Example: a value of 580 gives a speed of 20 pixels per frame, and its sign picks the
		// direction.
		speed = i / 29;
		owner.post(this);
		owner.setPage(2);

	}

	@Override
	public final void run() {
		// Re-posts itself each frame only while the state is fling.
		if (owner.scrollState == ScrollState.SCROLL_STATE_FLING) {
			if (frame < 20) {
				owner.scroller.computeScrollOffset();
				currentScrollX = owner.getScrollX();
				if (speed < 0) {
					// Room left before the right end of the content; the step is capped at it so
					// the scroll never passes that end.
					int j = -currentScrollX + owner.contentWidth
							- owner.getWidth();
					if (j > 0)
						owner.scrollBy(Math.min(-speed, j), 0);
				} else if (speed > 0) {
					// Scrolls left by at most itemWidth up to -scrollLimit, pulling back any
					// overshoot.
					if (currentScrollX > -owner.scrollLimit)
						owner.scrollBy(Math.max(-speed, -owner.itemWidth), 0);
					else if (currentScrollX < -owner.scrollLimit)
						owner.scrollBy(
								Math.abs(currentScrollX + owner.scrollLimit), 0);
				}
				frame = 1 + frame;
			} else if (frame == 20) {
				frame = 1 + frame;
				owner.snapToPage(owner.forward, owner.backward);
				owner.scrollState = ScrollState.SCROLL_STATE_IDLE;
				owner.setPage(0);
				
			}
			owner.post(this);
		}
	}

}
