/*
 * Holder for one search tag; every int field starts at -1 and every string at null.
 */
package galmevel.model;

public final class SearchTag {
	
	public int type;
	public String name;
	public int count;
	public String value;
	public int index;

	public SearchTag() {
		
		this.type = -1;
		this.name = null;
		this.count = -1;
		this.value = null;
		this.index = -1;
	}
}
