/*
 * Callback interface that reports an integer progress value to its implementer.
 */
package galmevel.MediaPlay;

public interface ProgressListener {

	void onProgress(int progress);

}
