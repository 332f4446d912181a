package galmevel.player.society;

import android.view.View;
import android.widget.PopupWindow;

final class PopupOption2Listener implements View.OnClickListener {
	
	final MainActivity activity;
	
	private final PopupWindow popup;
	
	PopupOption2Listener(MainActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		// The popup is dismissed before the placeholder is hidden and menu page 2 is shown.
		popup.dismiss();
		activity.setPlaceholderVisible(false);
		activity.showMenuPage(2);
	}
}
