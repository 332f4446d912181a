package galmevel.util;

import galmevel.database.DbOperator;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the category list in items and the first category's channels in extraItems; the getters
 * return the live lists, not copies.
 */
public final class ChannelAdapter {

	private int state;
	
	/**
	 * Guards state only; items and extraItems are accessed without it.
	 */
	private Object lock = new Object();
	
	private MainActivity activity;
	private GalmevelApplication application;
	private ArrayList<CategoryInfo> items;
	private ArrayList<ChannelInfo> extraItems;

	public final ArrayList<CategoryInfo> getCategories() {
		return this.items;
	}

	public final ArrayList<ChannelInfo> getChannels() {
		return this.extraItems;
	}
	
	/**
	 * Live channels take their play URLs from the table (getConfig), as in refreshLogos; on-demand
	 * ones keep the URL of their list.
	 */
	public final void setChannels(ArrayList itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			ChannelInfo channel = (ChannelInfo) itemList.get(i);
			try {
				if (channel.type != ChannelInfo.TYPE_VOD_VIDEO) {
					String[] urls = UserUtils.getPlayUrls(channel.id, -1, application.getConfig());
					channel.shareImageUrl = urls[0];
					channel.url = urls[1];
				}
			} catch (Exception e) {
			}
		}
		this.extraItems.addAll(itemList);
	}

	public ChannelAdapter(MainActivity activityInstance) {
		
		this.activity = activityInstance;
		this.application = (GalmevelApplication) this.activity.getApplication();
		if (this.items == null) {
			this.items = new ArrayList();
		}
		if (this.extraItems == null) {
			this.extraItems = new ArrayList();
		}
	}

	public final void setLoadingId(int state) {
		synchronized (lock) {
			this.state = state;
		}
	}

	public final int getCpId() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * Replaces contents in place so anyone holding the list from getCategories sees the new entries.
	 */
	public final void setCategories(ArrayList newItems) {
		items.clear();
		items.addAll(newItems);
	}
	
	/**
	 * Loads categories from settings only while items is empty; a non-empty list is kept as is,
	 * and a null result leaves it empty.
	 */
	public final void refreshCategories() {
		
		if (items == null || items.size() == 0) {
			if (items == null) {
				items = new ArrayList();
			}
		} else {
			return;
		}
		if (items != null) {
			items.clear();
			ArrayList itemList = application.getSettings().getProviders();
			if (itemList != null) {
				items.addAll(itemList);
			}
		}
	}

	/**
	 * Runs only while extraItems is empty and items already holds categories, so
	 * refreshCategories must run first.
	 */
	public final void refreshLogos() {
		
		if (extraItems == null || extraItems.size() == 0) {
			if (extraItems == null) {
				extraItems = new ArrayList();
			}
		} else {
			return;
		}
		extraItems.clear();
		if (items == null || items.size() == 0) {
			return;
		}
		CategoryInfo category = (CategoryInfo) this.items.get(0);
		ArrayList channels = application.getSettings().getChannels(category.id);
		JSONObject conf = application.getConfig();
		if (channels != null) {
			// Play URLs are written onto each channel in place; if one lookup throws, later
			// channels keep their old shareImageUrl and url, yet all channels are still added.
			try {
				for (int i = 0; i < channels.size(); i++) {
					ChannelInfo channel = (ChannelInfo) channels.get(i);
					String[] urls = UserUtils.getPlayUrls(channel.id, -1, conf);
					channel.shareImageUrl = urls[0];
					channel.url = urls[1];
				}
			} catch (Exception e) {
			}
			extraItems.addAll(channels);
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
