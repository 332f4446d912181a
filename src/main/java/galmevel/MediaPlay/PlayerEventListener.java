/*
 * Forwards refresh callbacks to the panel's handler as message 14, so the handler does the work.
 */
package galmevel.MediaPlay;

import galmevel.player.society.RefreshCallback;

final class PlayerEventListener implements RefreshCallback
{
	final PlayerPanel	owner;

	PlayerEventListener(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRefresh()
	{
		owner.handler.sendEmptyMessage(14);
	}
}
