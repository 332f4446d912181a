/*
 * Click handler on a WeiboUserView that starts a reply to the shown user through
 * WeiboWriteController's static reply flag and WeiboController's tab switch.
 */
package galmevel.viewController;

import android.view.View;

/**
 * 评论按钮
 */
final class UserReplyClickListener implements View.OnClickListener {

	final WeiboUserView owner;

	@Override
	public final void onClick(View view) {
		// Reply mode is set before the tab switch. The "@nickname " prefill is sent only when a
		// listener and dataSource exist, but the write tab opens whenever a user is loaded.
		WeiboWriteController.isSendReply = true;
		// With no user loaded the reply flag is still left true, but the tab does not change.
		if (owner.user != null) {
			if (owner.listener != null && owner.dataSource != null) {
				// Example: the nickname abc gives the prefill "@abc " with a trailing space, ready
				// for the reply text.
				owner.listener.onTextChosen("@"
						+ owner.user.getNickname() + " ");
			}
			owner.controller.switchTab(WeiboController.VIEWID_WRITEWEIBO);
		}
	}

	UserReplyClickListener(WeiboUserView weibouserview) {
		super();
		owner = weibouserview;
	}
}
