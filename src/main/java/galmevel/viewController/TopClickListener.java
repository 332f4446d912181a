package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import galmevel.player.society.R;

/**
 * Sends a top vote to the handler and a TopCountSubmitTask. The 11th press is still sent, then
 * the button is blocked until the view is hidden.
 */
final class TopClickListener implements OnClickListener {
	final WeiboContentController controller;

	TopClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		if (!controller.topBlocked) {
			controller.handler
					.sendEmptyMessage(10000008);
			TopCountSubmitTask submitTask = new TopCountSubmitTask(
					controller);
			submitTask.execute(new Void[0]);
			controller.topClickCount = 1 + controller.topClickCount;
			if (controller.topClickCount > 10) {
				controller.topBlocked = true;
				Toast.makeText(controller.context, R.string.Frequent_operation,
						0).show();
			}
		}
	}
}
