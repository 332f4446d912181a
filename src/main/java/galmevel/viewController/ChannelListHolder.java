/*
 * Holds the views of one channel-list row together with the controller that owns it. The
 * constructor leaves every view reference null for the caller to fill in.
 */
package galmevel.viewController;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ChannelListHolder
{

	RelativeLayout layout;
	TextView nameView;
	TextView playingView;
	ImageView playButton;

	public ChannelListHolder(ChannelListController controller)
	{
		super();
		this.owner = controller;
		this.layout = null;
		this.nameView = null;
		this.playingView = null;
		this.playButton = null;
	}

	final ChannelListController owner;

}
