/*
 * Plain holder of a url with its numeric type and position.
 */
package galmevel.model;

public final class UrlInfo {

	public int type;
	public String url;
	public int position;
}
