package galmevel.MediaPlay;

import android.view.View;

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
	        if (owner.checkStreamAvailable(0) == ChannelVideoController.STREAM_AVAILABLE)
	        {
	            this.owner.streamGaoqingIcon.setBackgroundResource(galmevel.player.society.R.drawable.gaoqing);
	            this.owner.streamChaoqingIcon
	                    .setBackgroundResource(galmevel.player.society.R.drawable.chaoqing);
	            this.owner.streamBiaoqingIcon
	                    .setBackgroundResource(galmevel.player.society.R.drawable.biaoqing_);
	            ChannelVideoController.selectQuality(this.owner, 0);
	        }
	}

}
