/*
 * Cancel button handler for WeiboWriteController: drops the typed content and leaves through the
 * host's goBack.
 */
package galmevel.viewController;

import android.util.Log;
import android.view.View;

final class WriteCancelClickListener implements View.OnClickListener {
	final WeiboWriteController owner;
	WriteCancelClickListener(WeiboWriteController owner)
	{
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		// Logs the draft being discarded, then clears it so the next showing starts empty.
		Log.e("VWriteWeiboController", "backListener content="+owner.content);
		owner.content="";
		// content is already empty when goBack runs.
		owner.host.goBack();
	}
}
