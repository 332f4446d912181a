/*
 * Records which comment row was long-pressed, for use by WeiboContentController.
 */
package galmevel.viewController;

import android.view.View;

import galmevel.weibo.Comment;

final class ItemLongClickListener implements View.OnLongClickListener {
    final WeiboContentController controller;
    ItemLongClickListener(WeiboContentController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onLongClick(View v) {
		// The static flag is set even when the list is empty and the method returns early.
		WeiboContentController.longPressed = true;
        if (controller.items == null || controller.items.size() == 0) {
            return false;
        }
        // The row's tag must be a decimal string. It is mapped to a list index through
        // commentAdapter.itemIdAt, and the comment and its author id are read from that index.
        WeiboContentController.longPressedComment = (Comment) controller.items.get(controller.commentAdapter.itemIdAt(Integer.parseInt(v.getTag().toString())));
        controller.userId = ((Comment) controller.items.get(controller.commentAdapter.itemIdAt(Integer.parseInt(v.getTag().toString())))).getAuthorId();
        // Returning false leaves the long click unconsumed.
        return false;
    }

}
