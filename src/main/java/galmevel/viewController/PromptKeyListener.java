/*
 * Key listener for the play prompt. Returning false leaves every key event to the dialog, whose
 * setCancelable(false) keeps Back from closing it.
 */
package galmevel.viewController;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

final class PromptKeyListener implements OnKeyListener {
	final WeiboContentController controller;

	PromptKeyListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent keyEvent) {
		return false;
	}
}
