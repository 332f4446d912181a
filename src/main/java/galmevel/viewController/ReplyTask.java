/*
 * NetworkTask used when the write panel opens with isSendReply. loadData looks up a program title
 * for the current channel in the EPG. sendWeibo publishes the text given through setContent, along
 * with a copy of the current channel, the owner's micro-video URL and id, and that title.
 * onPostExecute turns the single result code into a toast. On success it calls the sent listener
 * and clears the owner's draft. SendClickListener hands over the text just before executing the
 * task.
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

 /**
  * Publishes the text through the account of owner.targetPost, unlike SendTask, which uses
  * every logged-in session.
  */
 final class ReplyTask extends NetworkTask 
{
	final WeiboWriteController owner;
	/**
	 * Set by SendClickListener right before execute; sendWeibo turns null into an empty string.
	 */
	private String content;
	 String programName;
	private int result;
	private WeiboApi request;
	public final void setContent(String text)
	{
		content=text;
	}
	ReplyTask(WeiboWriteController owner)
	{
		this.owner=owner;
	}
	@Override
	public final void loadData() {
		super.loadData();
		ChannelInfo channel=new ChannelInfo();
		channel.copyFrom(PlaybackLauncher.currentChannel);
		// The title stays empty unless the EPG lookup below finds a program.
		programName="";
		JSONObject jsonObject = owner.app.getEpgManager().requestEpg(null);
		if(jsonObject!=null)
		{
			// The array needs at least one slot; only slot 0 is read, and a null there leaves
			// programName empty.
			EpgProgram [] program=UserUtils.getEpgPrograms(channel.id, jsonObject);
			if ( program[0] !=null)
				 programName = program[0].title;
		}
	}
	@Override
	public final void sendWeibo() {
		super.sendWeibo();
		ChannelInfo channel=new ChannelInfo();
		channel.copyFrom(PlaybackLauncher.currentChannel);
		if(content==null)
			 content="";
		// Type 1 uses the Sina tokens and user id, and type 2 the QQ ones. For any other type
		// nothing is published and result stays 0 on a fresh task, so onPostExecute shows no
		// toast.
		if(owner.targetPost.getSourceType()==1)
		{
			request=new SinaWeiboApi();
			request.setOAuthToken(WeiboSession.accessToken,WeiboSession.accessTokenSecret);
			result=WeiboService.publishPost(request, content,
					WeiboSession.userId, channel,owner.microVideoUrl, 
					owner.microVideoId, programName);
		}else if(owner.targetPost.getSourceType()==2)
		{
			request=new TencentWeibo();
			request.setOAuthToken(QqSession.accessToken,QqSession.accessTokenSecret);
			result=WeiboService.publishPost(request, content,
					QqSession.userId, channel, owner.microVideoUrl,
					owner.microVideoId, programName);
		}
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The micro-video loader has not finished yet: it sends, then reports through this again.
		if (Boolean.FALSE.equals(result))
			return;
		// Each source reports success, repeat, or failure for any other code (e.g. QQ 8, Sina 40309).
		if(owner.targetPost.getSourceType()==1)
		{
			// On success the sent listener runs first. Clearing owner.content matters because
			// setVisible copies it into the editor on the next showing.
			if(this.result==WeiboService.successCode)
			{	if(owner.sentListener!=null)
				owner.sentListener.onSent();
				Toast.makeText(owner.context, R.string.sinaweibo_sendsuccess, Toast.LENGTH_SHORT).show();
				owner.content="";//复位内容
			}
			else if(this.result!=WeiboService.sinaRepeatCode)
					Toast.makeText(owner.context, R.string.sinaweibo_sendfailed, Toast.LENGTH_SHORT).show();
			else if(this.result==WeiboService.sinaRepeatCode)
				Toast.makeText(owner.context, R.string.sinaweibo_repeate, Toast.LENGTH_SHORT).show();
		}
		else if(owner.targetPost.getSourceType()==2)
		{
			// QQ follows the same order but compares against qqRepeatCode rather than the Sina
			// code.
			if(this.result==WeiboService.successCode)
			{	if(owner.sentListener!=null)
				owner.sentListener.onSent();
				Toast.makeText(owner.context, R.string.qqweibo_sendsuccess, Toast.LENGTH_SHORT).show();
				owner.content="";//复位内容
			}
			else if(this.result!=WeiboService.qqRepeatCode)
					Toast.makeText(owner.context, R.string.qqweibo_sendfailed, Toast.LENGTH_SHORT).show();
			else if(this.result==WeiboService.qqRepeatCode)
				Toast.makeText(owner.context, R.string.qqweibo_repeate, Toast.LENGTH_SHORT).show();
		}
	}
}
