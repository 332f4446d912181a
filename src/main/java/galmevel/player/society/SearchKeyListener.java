package galmevel.player.society;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that returns true for the search key, consuming it; every other key is
 * passed on.
 */
final class SearchKeyListener implements DialogInterface.OnKeyListener {
	
	final MainActivity activity;
	
	SearchKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_SEARCH);
	}

}
