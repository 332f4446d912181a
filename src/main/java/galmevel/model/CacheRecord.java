/*
 * Plain holder of public fields for one cached item, with no behaviour.
 */
package galmevel.model;

public final class CacheRecord {

	public String path;
	public int width;
	public int height;
	public long timestamp;
	public String format;
	public int vid;
	public int uid;
	public String name;
	public long expireTime;
	public String token;
}
