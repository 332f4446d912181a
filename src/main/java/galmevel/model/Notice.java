/*
 * Holder of a position and a label; a position of -1 means unset.
 */
package galmevel.model;

public final class Notice {
	
	public int position;
	public String label;

	public Notice() {

		this.position = -1;
		this.label = null;
	}
}
