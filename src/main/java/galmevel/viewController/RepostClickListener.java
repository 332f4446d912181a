package galmevel.viewController;

import android.view.View;
import android.view.View.OnClickListener;

import galmevel.player.society.R;

/**
 * Needs a login, then switches the writer to repost mode, prefills the text and switches to the
 * write tab.
 */
final class RepostClickListener implements OnClickListener {
	final WeiboContentController controller;

	RepostClickListener(WeiboContentController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// checkLogin returns true after it has shown a sign-in dialog; the click stops there
		// without changing any writer flag.
		if (controller.checkLogin()) {
			return;
		}
		WeiboWriteController.isCommentReply = false;
		WeiboWriteController.isComment = false;
		WeiboWriteController.isSendReply = false;
		WeiboWriteController.isSend = false;
		WeiboWriteController.isRepost = true;
		// With no repost listener or no post, no text is prefilled, but the write tab still opens.
		if (controller.repostListener != null
				&& controller.weiboData != null) {
			StringBuilder repost = new StringBuilder();
			repost.append(controller.context.getString(R.string.repost));
			// Sina posts (source type 1) get "@" before the nickname. For nickname abc and content
			// hi, the text is the repost label + ": @abc: hi". Other types give the label + ":abc:
			// hi".
			if (controller.weiboData.getSourceType() == 1)
				repost.append(": @" + controller.weiboData.getNickName());
			else
				repost.append(":" + controller.weiboData.getNickName());
			repost.append(": " + controller.weiboData.getContent());
			controller.repostListener.onTextChosen(repost.toString());
			controller.repostListener.onItemChosen(controller.weiboData);
		}
		controller.host.switchTab(WeiboController.VIEWID_WRITEWEIBO);
	}
}
