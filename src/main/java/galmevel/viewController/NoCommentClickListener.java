/*
 * Handles the no-comment button, which setWeiboData labels as a sign-in prompt when the post's
 * platform has no session. The click starts that platform's login if needed, then puts the writer
 * into comment mode and hands over the post. It does not switch tabs.
 */
package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.util.QqSession;
import galmevel.util.WeiboSession;

final class NoCommentClickListener implements OnClickListener {
	final WeiboContentController controller;

	NoCommentClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// Unlike checkLogin, no dialog appears here, and the mode flags below are still set even
		// when a login was just started.
		if ((controller.weiboData.getSourceType() == 1 && !WeiboSession
				.isLoggedIn())
				|| (controller.weiboData.getSourceType() == 2 && !QqSession
						.isLoggedIn())) {
			controller.host
					.startLogin(controller.weiboData.getSourceType());
		}
		WeiboWriteController.isCommentReply = false;
		WeiboWriteController.isComment = true;
		WeiboWriteController.isSendReply = false;
		WeiboWriteController.isSend = false;
		WeiboWriteController.isRepost = false;
		if (controller.repostListener != null)
			controller.repostListener.onItemChosen(controller.weiboData);
	}
}
