/*
 * Plain holder of one taglist entry's numeric id and its name.
 */
package galmevel.model;

/**
 * One "id-name" entry of a channel list's taglist.
 */
public final class TabInfo {

	public int id;
	public String name;
}
