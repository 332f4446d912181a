/*
 * Button for quality level PREFER_URL_LEVEL_BIAO. When that stream is available, it gives its own
 * icon the selected drawable (the one ending in an underscore), resets the other two icons to
 * their plain drawables, and hands the level to ChannelVideoController.selectQuality.
 * GaoqingClickListener and ChaoqingClickListener do the same for their own levels.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.util.UserUtils;

final class BiaoqingClickListener implements View.OnClickListener
{
	final ChannelVideoController owner;
	BiaoqingClickListener(ChannelVideoController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
	        // Icons and quality change only when a quality 0 stream exists. Otherwise the click
	        // changes nothing.
	        if (owner.checkStreamAvailable(UserUtils.PREFER_URL_LEVEL_BIAO) == ChannelVideoController.STREAM_AVAILABLE)
	        {
	            this.owner.streamGaoqingIcon.setBackgroundResource(galmevel.player.society.R.drawable.gaoqing);
	            this.owner.streamChaoqingIcon
	                    .setBackgroundResource(galmevel.player.society.R.drawable.chaoqing);
	            this.owner.streamBiaoqingIcon
	                    .setBackgroundResource(galmevel.player.society.R.drawable.biaoqing_);
	            ChannelVideoController.selectQuality(this.owner, UserUtils.PREFER_URL_LEVEL_BIAO);
	        }
	}

}
