package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Needs a login, then sets only isComment true and hands over the post without any prefilled text
 * before switching to the write tab.
 */
final class CommentClickListener implements OnClickListener {
	final WeiboContentController controller;

	CommentClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		if (controller.checkLogin()) {
			return;
		}
		WeiboWriteController.isCommentReply = false;
		WeiboWriteController.isComment = true;
		WeiboWriteController.isSendReply = false;
		WeiboWriteController.isSend = false;
		WeiboWriteController.isRepost = false;
		if (controller.repostListener != null) {
			controller.repostListener.onItemChosen(controller.weiboData);
		}
		controller.host.switchTab(WeiboController.VIEWID_WRITEWEIBO);
	}
}
