/*
 * Click handler that does nothing; WeiboContentController attaches it to the refresh button, so
 * taps there have no effect.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

final class EmptyClickListener implements OnClickListener {
	final WeiboContentController controller;

	EmptyClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
	}
}
