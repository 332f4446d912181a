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
	public final void onData(byte[] data, int size, String path, int mode) {
		switch (mode) {
		case -3:
			if (data.length > 0) {
				if (application.cache == null) {
					application.cache = new ChannelList();
				}
				ArrayList drawables = application.cache.parse(data);
				ArrayList favorites = application.cache.getTabs();
				if (drawables != null && drawables.size() > 0) {
					application.setChannels(drawables);
					application.setCachedList(favorites);
					application.flushCallbacks();
				}
			}
			break;
		default:
			break;
		}
	}
}
