/*
 * Holds a SharePanel and implements the empty Marker interface; it declares no methods.
 */
package galmevel.MediaPlay;

final class SliderListener implements Marker {

	SliderListener(SharePanel sharePanel) {
		super();
		panel = sharePanel;
	}

	final SharePanel panel;

}
