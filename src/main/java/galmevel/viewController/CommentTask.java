/*
 * Background task that comments on the write panel's target post. The source type of
 * owner.targetPost picks the Sina client (1) or the QQ client (2) with that session's tokens, and
 * the editor text is read directly in doInBackground. onPostExecute shows a source-specific toast
 * and, on success, clears the owner's draft so the next showing of the editor starts empty.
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
 * Posts the editor text as a comment on owner.targetPost through Sina or QQ, then notifies
 * commentListener on success.
 */
final class CommentTask extends AsyncTask
{
	final WeiboWriteController owner;
	private WeiboApi request=null;
	/**
	 * Code returned by commentOnPost; it is 0 on a fresh task until doInBackground sets it.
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
		result=WeiboService.commentOnPost(request, owner.editView.getText().toString(),owner.targetPost);
		return null;
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(owner.targetPost.getSourceType()==1)
		{
			if(this.result==WeiboService.successCode)
			{
				Toast.makeText(owner.context, R.string.sinaweibo_commentsuccess, Toast.LENGTH_SHORT).show();
				owner.content="";//复位内容
			}
			else Toast.makeText(owner.context, R.string.sinaweibo_commentfailed, Toast.LENGTH_SHORT).show();
		}
		else if(owner.targetPost.getSourceType()==2)
		{
			if(this.result==WeiboService.successCode)
			{
				Toast.makeText(owner.context, R.string.qqweibo_commentsuccess, Toast.LENGTH_SHORT).show();
				owner.content="";//复位内容
			}
			else Toast.makeText(owner.context, R.string.qqweibo_commentfailed, Toast.LENGTH_SHORT).show();
		}
		// Only success decides whether commentListener hears of targetPost, whatever source
		// produced the result.
		if(this.result==WeiboService.successCode)
		{
			if(owner.commentListener!=null)
				owner.commentListener.onItemChosen(owner.targetPost);
		}
	}
	CommentTask(WeiboWriteController owner)
	{
		this.owner=owner;
	}
}
