/*
 * Click listener that dismisses the popup window it was given; the activity is only stored.
 */
package galmevel.player.society;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final PopupWindow popup;
	
	PopupDismissListener(MainActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		popup.dismiss();
	}
}
