package galmevel.util;

import galmevel.database.DbOperator;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the category list and the first category's channels; the getters
 * return the live lists, not copies.
 */
public final class ChannelAdapter {

	private int cpId;
	
	/**
	 * Guards cpId only; categories and channels are accessed without it.
	 */
	private Object lock = new Object();
	
	private MainActivity activity;
	private GalmevelApplication application;
	private ArrayList<CategoryInfo> categories;
	private ArrayList<ChannelInfo> channels;

	public final ArrayList<CategoryInfo> getCategories() {
		return this.categories;
	}

	public final ArrayList<ChannelInfo> getChannels() {
		return this.channels;
	}
	
	/**
	 * Live channels take their play URLs from the table (getAllUrls), as in refreshChannels; on-demand
	 * ones keep the URL of their list.
	 */
	public final void setChannels(ArrayList itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			ChannelInfo channel = (ChannelInfo) itemList.get(i);
			try {
				if (channel.type != ChannelInfo.TYPE_VOD_VIDEO) {
					String[] urls = UserUtils.getPlayUrls(channel.id, -1, application.getAllUrls());
					channel.shareImageUrl = urls[0];
					channel.url = urls[1];
				}
			} catch (Exception e) {
			}
		}
		this.channels.addAll(itemList);
	}

	public ChannelAdapter(MainActivity activityInstance) {
		
		this.activity = activityInstance;
		this.application = (GalmevelApplication) this.activity.getApplication();
		if (this.categories == null) {
			this.categories = new ArrayList();
		}
		if (this.channels == null) {
			this.channels = new ArrayList();
		}
	}

	public final void setCpId(int cpId) {
		synchronized (lock) {
			this.cpId = cpId;
		}
	}

	public final int getCpId() {
		synchronized (lock) {
			return cpId;
		}
	}

	/**
	 * Replaces contents in place so anyone holding the list from getCategories sees the new entries.
	 */
	public final void setCategories(ArrayList newItems) {
		categories.clear();
		categories.addAll(newItems);
	}
	
	/**
	 * Loads categories from settings only while categories is empty; a non-empty list is kept as is,
	 * and a null result leaves it empty.
	 */
	public final void refreshCategories() {
		
		if (categories == null || categories.size() == 0) {
			if (categories == null) {
				categories = new ArrayList();
			}
		} else {
			return;
		}
		if (categories != null) {
			categories.clear();
			ArrayList itemList = application.getDbOperator().getProviders();
			if (itemList != null) {
				categories.addAll(itemList);
			}
		}
	}

	/**
	 * Runs only while channels is empty and categories is already filled, so
	 * refreshCategories must run first.
	 */
	public final void refreshChannels() {
		
		if (channels == null || channels.size() == 0) {
			if (channels == null) {
				channels = new ArrayList();
			}
		} else {
			return;
		}
		channels.clear();
		if (categories == null || categories.size() == 0) {
			return;
		}
		CategoryInfo category = this.categories.get(0);
		ArrayList providerChannels = application.getDbOperator().getChannels(category.id);
		JSONObject conf = application.getAllUrls();
		if (providerChannels != null) {
			// Play URLs are written onto each channel in place; if one lookup throws, later
			// channels keep their old shareImageUrl and url, yet all channels are still added.
			try {
				for (int i = 0; i < providerChannels.size(); i++) {
					ChannelInfo channel = (ChannelInfo) providerChannels.get(i);
					String[] urls = UserUtils.getPlayUrls(channel.id, -1, conf);
					channel.shareImageUrl = urls[0];
					channel.url = urls[1];
				}
			} catch (Exception e) {
			}
			channels.addAll(providerChannels);
		}
	}

	/**
	 * Returns whether the channel is already a favorite in the database; any exception yields
	 * false.
	 */
	public static boolean isFavorite(ChannelInfo channel) {
		
		boolean success = false;
		try {
			success = DbOperator.getInstance().isFavorite(channel);
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Saves only when the channel is not yet a favorite. Returns false for null, for an existing
	 * favorite, or on any exception.
	 */
	public static boolean addFavorite(ChannelInfo channel) {
		
		boolean success = false;
		if (channel != null) {
			try {
				if (!isFavorite(channel)) {
					success = DbOperator.getInstance().saveChannel(channel);
				}
			} catch (Exception e) {
			}
		}
		return success;
	}

}
