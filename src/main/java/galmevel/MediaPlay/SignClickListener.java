/*
 * Handles the sign tap. It tracks an analytics event when a tracker and channelId exist, and
 * refuses VOD channels with a message. Otherwise it starts the sign task at once if a Weibo or QQ
 * session is logged in. Without a session it hides the control layer and opens a login dialog
 * whose exit and cancel handlers restore it.
 */
package galmevel.MediaPlay;

import android.view.View;

import galmevel.dialog.CustomDialog;
import galmevel.model.ChannelInfo;
import galmevel.player.society.R;

final class SignClickListener
implements View.OnClickListener
{
	final ChannelVideoController owner;
	
	SignClickListener(ChannelVideoController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View view)
	{
		if (this.owner.analyticsTracker != null && this.owner.channelId != null)
		{
			this.owner.analyticsTracker.trackEvent("VideoInterface", "Sign", this.owner.channelId);
		}
		
		if (this.owner.currentChannel.type == ChannelInfo.TYPE_VOD_VIDEO)
			galmevel.util.UserUtils.showMessageDialog(this.owner.context,
					this.owner.context
							.getString(R.string.can_not_access_to_the_database));
		else
		{
			// Set before login so that PlayerViewListener.onEnter starts the sign task afterwards.
			owner.loginPending = true;
			// Either logged-in session is enough; startSignTask ignores repeat calls while a share
			// is in progress.
			if ((galmevel.util.WeiboSession.isLoggedIn())
					|| (galmevel.util.QqSession.isLoggedIn()))
			{
				this.owner.startSignTask();
			}
			else
			{
				

				this.owner.controlLayer.setVisibility(View.INVISIBLE);
				this.owner.actionDialog = new CustomDialog(
								this.owner.context);
				this.owner.actionDialog
						.setExitButton(new DismissDialogListener(this))
						.setLoginItemListener(this.owner.loginItemClickListener)
						.setCancelListener(new DialogCancelListener(this))
						.show();
			}
		}
	}
}
