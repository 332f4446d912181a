/*
 * Plain holder for one detail's trimmed text, filled by ChannelDetailParser.
 */
package galmevel.model;

/**
 * One detail entry of a channel; text becomes the channel's description.
 */
public final class ChannelDetail {

	public String text;
}
