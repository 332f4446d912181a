/*
 * Loads the comments of the post held in controller.weiboData on a background thread and then
 * fills the comment section on the UI thread. doInBackground chooses the API client from the
 * post's source type, signs it with that session's tokens and stores the fetched list in the
 * comments field. onPostExecute reads that field to show either the no-comment button or the list.
 * In both cases it ends by calling WeiboContentController.onCommentsLoaded.
 */
package galmevel.viewController;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import galmevel.custom.linearlayout.CommentAdapter;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;
import galmevel.weibo.Comment;
import galmevel.weibo.WeiboService;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;

import java.util.ArrayList;
import java.util.List;

final class CommentLoadTask extends AsyncTask {
    private List comments;

    final WeiboContentController controller;
    CommentLoadTask(WeiboContentController controller) {
    	this.controller = controller;
    }

    @Override
    protected final Object doInBackground(Object... params) {
    	// Source type 1 uses the WeiboSession tokens and 2 uses the QqSession tokens. Any other
    	// value keeps whatever client controller.request already holds.
    	if(controller.weiboData.getSourceType()==1){
    		controller.request = new SinaWeiboApi();
        	controller.request.setOAuthToken(WeiboSession.accessToken, WeiboSession.accessTokenSecret);
    	} else if(controller.weiboData.getSourceType()==2){
    		controller.request = new TencentWeibo();
        	controller.request.setOAuthToken(QqSession.accessToken, QqSession.accessTokenSecret);
    	}

        comments = WeiboService.fetchComments(controller.request, controller.weiboData);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // With no comments the button shows the no_comment text, and background resource 0 removes
        // its background.
        if (comments.size() == 0) {
        	controller.noCommentButton.setText(R.string.no_comment);
        	controller.noCommentButton.setBackgroundResource(0);
        	controller.noCommentButton.setVisibility(View.VISIBLE);
        	
        } else {
        	controller.commentCountText.setText(comments.size()+"");
            Log.e("VWeiboContentController", "评论数为  " + comments.size() + " 评论为 " + ((Comment) comments.get(0)).getText());

            // The controller's existing list is cleared and refilled in place, so code holding the
            // same list instance sees the new comments.
            if (controller.items == null) {
            	controller.items = new ArrayList();
            	controller.items.addAll(comments);
            } else {
            	controller.items.clear();
            	controller.items.addAll(comments);
            }

            // A new adapter is built on each load. removeAllViews drops the rows left from the
            // previous adapter before the new one is attached.
            controller.commentAdapter=new CommentAdapter(controller.context,controller.items,new int[] { R.id.weibo_comment_username_, R.id.weibo_comment_time_,R.id.weibo_comment_});
            controller.commentList.removeAllViews();
            controller.commentList.setAdapter(controller.commentAdapter);
            controller.noCommentButton.setVisibility(View.INVISIBLE);
        	controller.commentList.setVisibility(View.VISIBLE);
        	controller.topLayout.setVisibility(View.VISIBLE);
        	controller.bottomBgView.setVisibility(View.VISIBLE);
        	// The post's comment count is set to the number actually fetched. For example, 7
        	// comments sets both the text and the stored count to 7.
        	controller.weiboData.setCommentsCount(comments.size());
        }
        WeiboContentController.onCommentsLoaded(controller);
    }
}
