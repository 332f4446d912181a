/*
 * Integer scroll-state constants: idle is 0, touch scroll is 1 and fling is 2.
 */
package galmevel.MediaPlay;

public interface ScrollState {

	int SCROLL_STATE_IDLE = 0;
	int SCROLL_STATE_FLING = 2;
	int SCROLL_STATE_TOUCH_SCROLL = 1;

}
