/*
 * Callback run when the share panel finishes; the panel's listeners call it instead of hiding the
 * panel.
 */
package galmevel.MediaPlay;

public interface ShareCallback {

	void onFinish();

}
