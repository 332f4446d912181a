/*
 * Bound to the chat button of layout 2: stops the stream, if any, then passes the click to the
 * panel's clickListener.
 */
package galmevel.MediaPlay;

import android.view.View;

final class ChatButtonListener implements View.OnClickListener
{
	final PlayerPanel	owner;

	ChatButtonListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final View v)
	{
		if (owner.streamSource != null)
		{
			owner.streamSource.stop();
		}
		if (owner.clickListener != null)
		{
			owner.clickListener.onClick(v);
		}
	}
}
