/*
 * Back-button handler that hands control to the panel's callback when one is set, otherwise hides
 * the panel, and never submits.
 */
package galmevel.MediaPlay;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener

{

	SubmitClickListener(SharePanel sharePanel) {
		super();
		panel = sharePanel;
	}

	final SharePanel panel;

	@Override
	public final void onClick(View view) {

		if (panel.callback != null)
			panel.callback.onFinish();
		else
			panel.hide();
	}
}
