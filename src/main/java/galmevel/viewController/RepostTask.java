/*
 * Background task that SendClickListener starts when no prepared task exists and isRepost is set.
 * It builds the client for owner.targetPost's source type with that session's tokens and forwards
 * the post with the editor text. onPostExecute toasts the outcome, and on success it runs the sent
 * listener and clears the owner's draft.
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

/**
 * Reposts owner.targetPost with the editor text through Sina (type 1) or QQ (type 2).
 */
final class RepostTask extends AsyncTask
{
	final WeiboWriteController owner;
	/**
	 * Code returned by forwardPost; it is 0 on a fresh task if the source type is neither 1 nor 2.
	 */
	private int result;
	@Override
	protected final Object doInBackground(Object... params) {
		if(owner.targetPost.getSourceType()==1)
		{
			SinaWeiboApi weiboApi=new SinaWeiboApi();
			weiboApi.setOAuthToken(WeiboSession.accessToken,WeiboSession.accessTokenSecret);
			// The text is read from the editor here because SendClickListener starts this task
			// without handing it any content.
			result=WeiboService.forwardPost(weiboApi, owner.editView.getText().toString(),owner.targetPost);
		}else if(owner.targetPost.getSourceType()==2)
		{
			TencentWeibo weiboApi=new TencentWeibo();
			weiboApi.setOAuthToken(QqSession.accessToken,QqSession.accessTokenSecret);
			result=WeiboService.forwardPost(weiboApi, owner.editView.getText().toString(),owner.targetPost);
		}
		return null;
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(owner.targetPost.getSourceType()==1)
		{
			// Sina reports success, repeat, or failure for any other code.
			if(this.result==WeiboService.successCode)
			{	if(owner.sentListener!=null)
					owner.sentListener.onSent();
				Toast.makeText(owner.context, R.string.sinaweibo_repostsuccess, Toast.LENGTH_SHORT).show();
				owner.content="";//复位内容
			}
			else if(this.result!=WeiboService.sinaRepeatCode)
					Toast.makeText(owner.context, R.string.sinaweibo_repostfailed, Toast.LENGTH_SHORT).show();
			else if(this.result==WeiboService.sinaRepeatCode)
				Toast.makeText(owner.context, R.string.sinaweibo_repeate, Toast.LENGTH_SHORT).show();
		}
		else if(owner.targetPost.getSourceType()==2)
		{
			// QQ has no repeat case here, so every code other than successCode gets the failure
			// toast.
			if(this.result==WeiboService.successCode)
			{	if(owner.sentListener!=null)
					owner.sentListener.onSent();
				Toast.makeText(owner.context, R.string.qqweibo_repostsuccess, Toast.LENGTH_SHORT).show();
				owner.content="";//复位内容
			}
			else Toast.makeText(owner.context, R.string.qqweibo_repostfailed, Toast.LENGTH_SHORT).show();
		}
	}
	RepostTask(WeiboWriteController owner)
	{
		this.owner=owner;
	}
}
