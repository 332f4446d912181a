/*
 * Click handler in the sign-in popup that opens login page 2, the counterpart of
 * SinaWeiboClickListener, which opens page 1; it keeps the popup so it can close it.
 */
package galmevel.player.society;

import android.view.View;
import android.widget.PopupWindow;

final class QqWeiboClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final PopupWindow popup;
	
	QqWeiboClickListener(MainActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		// The popup is dismissed before the placeholder is hidden and login page 2 is shown.
		popup.dismiss();
		activity.setPlaceholderVisible(false);
		activity.showLoginPage(2);
	}
}
