/*
 * Holder for one program's text, title, summary and link; code starts at -1 and the strings at
 * null.
 */
package galmevel.model;

public class ProgramDetail {
	
	public String text; 
	public int code; 
	public String title; 
	public String summary; 
	public String link; 

	public ProgramDetail() {

		this.text = null;
		this.code = -1;
		this.title = null;
		this.summary = null;
		this.link = null;
	}
}
