/*
 * Callback that reports a channel and an integer result code for a share.
 */
package galmevel.MediaPlay;

import galmevel.model.ChannelInfo;

public interface ShareResultListener {

	void onShareResult(ChannelInfo channel, int result);

}
