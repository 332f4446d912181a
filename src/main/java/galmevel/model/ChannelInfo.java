/*
 * Mutable record for one channel or program entry, shared by the channel lists and the player. The
 * constructor marks most fields unset. copyFrom and copyBasicFrom overwrite one instance from
 * another in place. equals compares only two fields, so list lookups match entries by type and
 * status rather than by id.
 */
package galmevel.model;

import android.graphics.drawable.Drawable;

public final class ChannelInfo {
	/**
	 * type takes one of these values; the constructor's -1 matches none of them, so a fresh entry
	 * has no type until one is set. ChannelAdapter.setChannels looks up play URLs for every type
	 * except TYPE_VOD_VIDEO.
	 */
	public final static int TYPE_VOD_VIDEO = 0;
	public final static int TYPE_VOD_AUDIO = -100;
	public final static int TYPE_LIVE_VIDEO = 1;
	public final static int TYPE_LIVE_AUDIO = 2;
	public final static int TYPE_CAT = 3;
	
	public String name;
	public int id;
	public Drawable logo;
	public int type;
	public String title;
	public String subtitle;
	public long startTime;
	public String startText;
	public long endTime;
	public String endText;
	public long duration;
	public int status;
	public String statusText;
	public int quality;
	public int level;
	public String description;
	public int position;
	public String url;
	public String sourceUrl;
	public String label;
	public int width;
	public int height;
	public Drawable icon;
	public Drawable iconFocused;
	public Drawable iconPressed;
	public int columns;
	public int rows;
	public String shareImageUrl;
	public String tag;
	public String owner;
	public String author;
	public int[] colors;
	public String region;
	public String category;
	public int order;
	public int flags;
	public char separator;
	public String extra;
	public String iconUrl;
	public long version;
	public String bImageUrl;
	public long bVersion;
	public String smallImageUrl;
	public long sVersion;
	public String urlStates;
	public int urlCount;
	public int price;
	public String videoList;
	public String catIds;
	public String epgDate;
	public String posterUrl;
	public int cpId;
	public String cpName;
	public String catIdsXml;
	public String loadingUrl;
	public long loadingVersion;
	public String loadingImgName;
	public int posterFlag;
	public int[] tags;
	public char firstChar;
	public int fav;
	public int referrer;
	public String webUrl;
	public int kind;
	public int playMode;
	public int programId;

	/**
	 * Every numeric field starts at -1 to mark it unset, except flags at 0; separator starts as a
	 * space, references as null. The fields after extra, which the channel lists and the
	 * player fill, keep Java's defaults (0, null).
	 */
	public ChannelInfo() {

		this.type = -1;
		this.name = null;
		this.id = -1;
		this.sourceUrl = null;
		this.flags = 0;
		this.level = -1;
		this.logo = null;
		this.url = null;
		this.shareImageUrl = null;
		this.title = null;
		this.subtitle = null;
		this.startTime = -1L;
		this.startText = null;
		this.endTime = -1L;
		this.endText = null;
		this.duration = -1L;
		this.status = -1;
		this.statusText = null;
		this.quality = -1;
		this.description = null;
		this.position = -1;
		this.label = null;
		this.width = -1;
		this.height = -1;
		this.icon = null;
		this.iconFocused = null;
		this.iconPressed = null;
		this.columns = -1;
		this.rows = -1;
		this.tag = null;
		this.owner = null;
		this.category = null;
		this.region = null;
		this.order = -1;
		this.author = null;
		this.colors = null;
		this.separator = ' ';
		this.extra = null;
	}
	
	/**
	 * Overwrites every field of this entry with the values of info, so afterwards the two match
	 * field for field. Arrays (colors, tags) and drawables are assigned by reference, so both
	 * entries then share them and a change to an array element shows in both. info must not be
	 * null, since each field is read from it.
	 */
	public final void copyFrom(ChannelInfo info) {
		
		this.type = info.type;
		this.title = info.title;
		this.icon = info.icon;
		this.subtitle = info.subtitle;
		this.startTime = info.startTime;
		this.iconFocused = info.iconFocused;
		this.startText = info.startText;
		this.endTime = info.endTime;
		this.iconPressed = info.iconPressed;
		this.endText = info.endText;
		this.duration = info.duration;
		this.status = info.status;
		this.statusText = info.statusText;
		this.quality = info.quality;
		this.level = info.level;
		this.description = info.description;
		this.position = info.position;
		this.url = info.url;
		this.sourceUrl = info.sourceUrl;
		this.label = info.label;
		this.width = info.width;
		this.height = info.height;
		this.columns = info.columns;
		this.rows = info.rows;
		this.shareImageUrl = info.shareImageUrl;
		this.tag = info.tag;
		this.owner = info.owner;
		this.category = info.category;
		this.region = info.region;
		this.order = info.order;
		this.author = info.author;
		this.flags = info.flags;
		this.colors = info.colors;
		this.separator = info.separator;
		this.name = info.name;
		this.id = info.id;
		this.logo = info.logo;
		this.extra = info.extra;
		this.iconUrl = info.iconUrl;
		this.version = info.version;
		this.bImageUrl = info.bImageUrl;
		this.bVersion = info.bVersion;
		this.smallImageUrl = info.smallImageUrl;
		this.sVersion = info.sVersion;
		this.urlStates = info.urlStates;
		this.urlCount = info.urlCount;
		this.price = info.price;
		this.videoList = info.videoList;
		this.catIds = info.catIds;
		this.epgDate = info.epgDate;
		this.posterUrl = info.posterUrl;
		this.cpId = info.cpId;
		this.cpName = info.cpName;
		this.catIdsXml = info.catIdsXml;
		this.loadingUrl = info.loadingUrl;
		this.loadingVersion = info.loadingVersion;
		this.loadingImgName = info.loadingImgName;
		this.posterFlag = info.posterFlag;
		this.tags = info.tags;
		this.firstChar = info.firstChar;
		this.fav = info.fav;
		this.referrer = info.referrer;
		this.webUrl = info.webUrl;
		this.kind = info.kind;
		this.playMode = info.playMode;
		this.programId = info.programId;
	}
	
	/**
	 * Copies only seven fields: type, title, sourceUrl, status, height, owner and flags. Every
	 * other field of this entry keeps its value, so the entry can end up mixing data from two
	 * sources.
	 */
	public final void copyBasicFrom(ChannelInfo info) {
		
		this.type = info.type;
		this.title = info.title;
		this.sourceUrl = info.sourceUrl;
		this.status = info.status;
		this.height = info.height;
		this.owner = info.owner;
		this.flags = info.flags;
	}

	/**
	 * Two entries are equal when type and status match, whatever their ids or names. For example,
	 * two live video channels (type 1) that both have status -1 compare equal, so
	 * ArrayList.contains or indexOf finds the first such entry. obj is cast without a check, so it
	 * must be a non-null ChannelInfo.
	 */
	@Override
	public final boolean equals(Object obj) {
		
		ChannelInfo compare = (ChannelInfo) obj;
		return compare.type == this.type && compare.status == this.status;
	}
}
