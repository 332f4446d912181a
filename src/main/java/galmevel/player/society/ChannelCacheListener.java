/*
 * Receives downloaded data for the application's channel list and handles only request id -3. It
 * parses non-empty data with a ChannelList kept on the application. It stores the resulting
 * channels and tabs and then flushes the application's pending callbacks.
 */
package galmevel.player.society;

import java.util.ArrayList;

import galmevel.config.ChannelList;
import galmevel.download.DataListener;

final class ChannelCacheListener implements DataListener {
	final GalmevelApplication application;

	ChannelCacheListener(GalmevelApplication application) {
		this.application = application;
	}

	@Override
	public final void onData(byte[] data, int length, String url, int requestId) {
		switch (requestId) {
		case -3:
			if (data.length > 0) {
				// The parser is created once on the application and reused by later responses.
				if (application.allChannelsParser == null) {
					application.allChannelsParser = new ChannelList();
				}
				ArrayList channels = application.allChannelsParser.parse(data);
				ArrayList tabs = application.allChannelsParser.getTabs();
				// A null or empty parse result leaves the previously stored channels and tabs
				// untouched.
				if (channels != null && channels.size() > 0) {
					application.setChannels(channels);
					application.setCachedList(tabs);
					application.flushCallbacks();
				}
			}
			break;
		default:
			break;
		}
	}
}
