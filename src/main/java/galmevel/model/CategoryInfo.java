/*
 * Mutable holder for one category entry, filled field by field by its users; the constructor only
 * seeds defaults.
 */
package galmevel.model;

import android.graphics.drawable.Drawable;

public final class CategoryInfo {
	
	public int position;
	public String text;
	public int count;
	public String hint;
	public long sinceMs;         
	public String subtitle;   
	public long stamp;
	public String detail;     
	public long deadline;     
	public String caption;
	public Drawable icon;
	public Drawable selectedIcon;
	public Drawable disabledIcon;
	public int id;
	public String name;
	public int price;
	public String iconUrl;
	public long version;
	public String bImageUrl;
	public long bVersion;
	public String smallImageUrl;
	public long sVersion;
	public String channelListUrl;

	/**
	 * position and the three long stamps start at -1 to mark them unset; count starts at 0, and
	 * fields from id onward keep Java's defaults of 0 and null.
	 */
	public CategoryInfo() {

		this.position = -1;
		this.text = null;
		this.count = 0;
		this.hint = null;
		this.sinceMs = -1L;
		this.subtitle = null;
		this.stamp = -1L;
		this.detail = null;
		this.deadline = -1L;
		this.caption = null;
		this.icon = null;
		this.selectedIcon = null;
		this.disabledIcon = null;
	}
}
