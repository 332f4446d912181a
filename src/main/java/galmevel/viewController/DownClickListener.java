package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import galmevel.player.society.R;

/**
 * Sends a down vote to the handler and a DownCountSubmitTask. The 11th press is still sent, then
 * the button is blocked until the view is hidden.
 */
final class DownClickListener implements OnClickListener {
	final WeiboContentController controller;

	DownClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		if (!controller.downBlocked) {
			controller.handler.sendEmptyMessage(1000009);
			DownCountSubmitTask submitTask = new DownCountSubmitTask(
					controller);
			submitTask.execute(new Void[0]);
			controller.downClickCount = 1 + controller.downClickCount;
			if (controller.downClickCount > 10) {
				controller.downBlocked = true;
				Toast.makeText(controller.context, R.string.Frequent_operation,
						0).show();
			}
		}
	}
}
