/*
 * NetworkTask used when the write panel opens with isSend. Unlike ReplyTask, it posts the same
 * text to every logged-in account instead of the target post's source. loadData keeps the EPG
 * title in slot 0 for the current channel as subject. sendWeibo publishes to Sina if WeiboSession
 * is logged in, then to QQ if QqSession is, and keeps each code separately. onPostExecute reports
 * each account on its own, so two toasts can appear and the sent listener can run twice.
 */
package galmevel.viewController;

import android.widget.Toast;

import galmevel.model.ChannelInfo;
import galmevel.model.EpgProgram;
import galmevel.player.society.R;
import galmevel.util.NetworkTask;
import galmevel.util.PlaybackLauncher;
import galmevel.util.QqSession;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboService;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo.api.WeiboApi;

import org.json.JSONObject;

final class SendTask extends NetworkTask {
	final WeiboWriteController owner;
	/**
	 * This stays empty when the EPG request returns null or slot 0 is null.
	 */
	private String subject = "";
	private String content;
	private WeiboApi request;
	/**
	 * Per-account codes; each is 0 on a fresh task until that account's publish runs.
	 */
	private int sinaResult;
	private int qqResult;
	public final void setContent(String text)
	{
		content=text;
	}
	SendTask(WeiboWriteController owner) {
		this.owner=owner;
	}
	@Override
	public final void loadData() {
		super.loadData();
		JSONObject jsonObject = owner.app.getEpgManager().requestEpg(null);
		if(jsonObject!=null)
		{
			EpgProgram[] programs = UserUtils.getEpgPrograms(
					PlaybackLauncher.currentChannel.id, jsonObject);
			if(programs[0]!=null)
				subject = programs[0].title;
		}
	}
	@Override
	public final void sendWeibo() {
		super.sendWeibo();
		//发送数据
		ChannelInfo channel=new ChannelInfo();
		channel.copyFrom(PlaybackLauncher.currentChannel);
		 // The two blocks are independent: with both sessions logged in the text goes to both, and
		 // with neither nothing is sent.
		 if(WeiboSession.isLoggedIn())
			{
				 request =new SinaWeiboApi();
				 request.setOAuthToken(WeiboSession.accessToken,WeiboSession.accessTokenSecret);
				 if(content==null)
					 content="";
				 sinaResult=WeiboService.publishPost(request,content,
							WeiboSession.userId, channel,owner.microVideoUrl, 
							owner.microVideoId, subject);
				
			}
			if(QqSession.isLoggedIn())
			{
				// The same request field is reused, so after both publishes it holds the QQ
				// client.
				request=new TencentWeibo();
				request.setOAuthToken(QqSession.accessToken,QqSession.accessTokenSecret);
				if(content==null)
					content="";
				qqResult=WeiboService.publishPost(request,content,
						QqSession.userId, channel,owner.microVideoUrl, 
						owner.microVideoId, subject);
			}
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The micro-video loader has not finished yet: it sends, then reports through this again.
		if (Boolean.FALSE.equals(result))
			return;
		  // Login state is checked again here, so the accounts reported are the ones logged in
		  // when this runs.
		  if(WeiboSession.isLoggedIn())
		  {
			  // Example: with both logged in, Sina returns successCode and QQ returns
			  // qqRepeatCode. onSent runs once, then a Sina success toast and a QQ repeat toast
			  // appear.
			  if(sinaResult==WeiboService.successCode)
				{	if(owner.sentListener!=null)
					owner.sentListener.onSent();
					Toast.makeText(owner.context, R.string.sinaweibo_sendsuccess, Toast.LENGTH_SHORT).show();
					owner.content="";//复位内容
				}
				else if(sinaResult!=WeiboService.sinaRepeatCode)
						Toast.makeText(owner.context, R.string.sinaweibo_sendfailed, Toast.LENGTH_SHORT).show();
				else if(sinaResult==WeiboService.sinaRepeatCode)
					Toast.makeText(owner.context, R.string.sinaweibo_repeate, Toast.LENGTH_SHORT).show();
		  }
		  if(QqSession.isLoggedIn())
		  {
				if(qqResult==WeiboService.successCode)
				{	if(owner.sentListener!=null)
					owner.sentListener.onSent();
					Toast.makeText(owner.context, R.string.qqweibo_sendsuccess, Toast.LENGTH_SHORT).show();
					owner.content="";//复位内容
				}
				else if(qqResult!=WeiboService.qqRepeatCode)
						Toast.makeText(owner.context, R.string.qqweibo_sendfailed, Toast.LENGTH_SHORT).show();
				else if(qqResult==WeiboService.qqRepeatCode)
					Toast.makeText(owner.context, R.string.qqweibo_repeate, Toast.LENGTH_SHORT).show();
		  }
	}
}
