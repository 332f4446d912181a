/*
 * Background task that answers a comment for the write panel. doInBackground builds the Sina
 * client for source type 1 of owner.targetPost, or the QQ client for type 2, using that session's
 * tokens. It passes the client, the static long-pressed comment and the editor text to
 * WeiboService.replyToComment. onPostExecute toasts the outcome on the UI thread. On success it
 * also clears the owner's draft, so the next showing starts empty, and hands targetPost to
 * commentListener.
 */
package galmevel.viewController;

import android.os.AsyncTask;
import android.widget.Toast;

import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboService;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo.api.WeiboApi;

/**
 * Replies with the editor text to the comment held in WeiboContentController.longPressedComment.
 */
final class CommentReplyTask extends AsyncTask
{
	final WeiboWriteController owner;
	private WeiboApi request;
	/**
	 * Status code from WeiboService, compared with successCode; it stays 0 on a fresh task if the
	 * source type is neither 1 nor 2.
	 */
	private int result;
	@Override
	protected final Object doInBackground(Object... params) {
		if(owner.targetPost.getSourceType()==1)
		{
			request=new SinaWeiboApi();
			request.setOAuthToken(WeiboSession.accessToken,WeiboSession.accessTokenSecret);
		}else if(owner.targetPost.getSourceType()==2)
		{
			request=new TencentWeibo();
			request.setOAuthToken(QqSession.accessToken,QqSession.accessTokenSecret);
		}
		// Here the target post only selects the API; the reply target comes from longPressedComment.
		result=WeiboService.replyToComment(request, WeiboContentController.longPressedComment,owner.editView.getText().toString());
		return null;
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		  // The Sina and QQ branches show the same strings, and any other source type gets no
		  // toast.
		  if(owner.targetPost.getSourceType()==1)
		  {
			  if(this.result==WeiboService.successCode)
				{
					Toast.makeText(owner.context, R.string.weibo_commentreplysuccess, Toast.LENGTH_SHORT).show();
					owner.content="";//复位内容
				}
				else Toast.makeText(owner.context, R.string.weibo_commentreplyfailed, Toast.LENGTH_SHORT).show();
		  }
		  else if(owner.targetPost.getSourceType()==2)
		  {
			  if(this.result==WeiboService.successCode)
				{
					Toast.makeText(owner.context, R.string.weibo_commentreplysuccess, Toast.LENGTH_SHORT).show();
					owner.content="";//复位内容
				}
				else Toast.makeText(owner.context, R.string.weibo_commentreplyfailed, Toast.LENGTH_SHORT).show();
		  }
		  if(this.result==WeiboService.successCode)
			{
				if(owner.commentListener!=null)
				{
					owner.commentListener.onItemChosen(owner.targetPost);
				}
			}
			// This runs whatever the result, so the panel builds another CommentReplyTask only
			// after a caller sets the flag again before setVisible(true).
			WeiboWriteController.isCommentReply=false;
	}
	CommentReplyTask(WeiboWriteController owner)
	{
		this.owner=owner;
	}
}
