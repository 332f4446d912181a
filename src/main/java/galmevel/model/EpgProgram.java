/*
 * Plain holder that adds the programme's start time and its sharing texts and image addresses to
 * the inherited ProgramDetail fields; it has no logic.
 */
package galmevel.model;

/**
 * One programme of the EPG: title is its name; shareMsg and shareMsgQq are appended to shares,
 * signText/signTextQq and sinaImageUrl/qqImageUrl make the check-in posts of the two services.
 */
public final class EpgProgram extends ProgramDetail {

	public String startTime;
	public String shareMsg;
	public String shareMsgQq;
	public String signText;
	public String signTextQq;
	public String sinaImageUrl;
	public String qqImageUrl;
}
