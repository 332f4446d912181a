/*
 * Write panel shared by posting, replying, commenting, comment replying and reposting. Callers set
 * the static mode flags and targetPost before setVisible(true). That call picks a task from the
 * flags, starts MicroVideoLoader when posting outside chat-only mode, and restores the draft in
 * content into the editor. SendClickListener later runs the chosen task. The tasks read editView,
 * targetPost, the micro-video fields and the listeners from this object, and clear content on
 * success.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.MediaPlay.MediaActivity;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.util.NetworkTask;
import galmevel.weibo.WeiboPost;

public final class WeiboWriteController extends BaseController implements PanelView {
	/**
	 * setVisible reads these flags in the order isSendReply, isSend, isComment, isCommentReply.
	 * SendClickListener reads isRepost, and CommentReplyTask clears isCommentReply when it
	 * finishes.
	 */
	public static boolean isComment=false;
	public static boolean isCommentReply=false;
	public static boolean isSend=false;
	public static boolean isRepost=false;
	public static boolean isSendReply=false;
	public static boolean canWrite=true;
	private final boolean enabled=false;
	GalmevelApplication app;
	Context context;
	private Button exitButton;
	private Button sendButton;
	private RelativeLayout rootView;
	private TextView titleView;
	EditText editView;
	WeiboController host;
	private View.OnClickListener backListener=new WriteCancelClickListener(this);
	private View.OnClickListener sendListener=new SendClickListener(this);
	InputMethodManager inputMethodManager;
	OnSentListener sentListener;
	ItemChosenCallback commentListener;
	/**
	 * A comment, reply or repost acts on this post, and its source type picks Sina (1) or QQ (2).
	 * It must be set through setTargetPost before those tasks run.
	 */
	WeiboPost targetPost;
	/**
	 * Built by setVisible(true) and run by SendClickListener; it is null while hidden or when no
	 * flag chose a task, as for a repost.
	 */
	AsyncTask asyncTask;
	//当前正在编辑的内容
	String content="";
	public WeiboWriteController(Context context, WeiboController host) {
		this.context = context;
		this.host = host;
		// The context must be a MediaActivity, or this cast fails.
		app=(GalmevelApplication) ((MediaActivity)this.context).getApplication();
		rootView = (RelativeLayout) View.inflate(this.context, R.layout.weibo_writeview, null);
		exitButton = (Button) rootView.findViewById(R.id.write_exit);
		sendButton = (Button) rootView.findViewById(R.id.write_send);
		editView = (EditText) rootView.findViewById(R.id.edit_view);
		titleView = (TextView) rootView.findViewById(R.id.write_title);
		editView.setHint(R.string.writesomething);
		editView.setFocusable(true);
		editView.setFocusableInTouchMode(true);
		editView.setGravity(Gravity.TOP);
		editView.setMovementMethod(ScrollingMovementMethod.getInstance());
		sendButton.setText(R.string.send_weibo);
		exitButton.setText(R.string.cancle);
		exitButton.setOnClickListener(backListener);
		inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		sendButton.setOnClickListener(sendListener);
	}

	public final View getView() {
		return rootView;
	}
	@Override
	public final void onBack() {
		
	}

	@Override
	public final void onRightAction() {
		
	}
	@Override
	public final void onShow() {
		host.setProgressVisible(false);
	}
	
	@Override
	public final void setVisible(boolean visible)
	{
		// The task is cleared on both show and hide, so a hidden panel has nothing to run and each
		// showing builds its own task.
		asyncTask=null;
		if(visible)
		{
			MicroVideoLoader loader=null;
			// This re-enables SendClickListener, which sets sending on the first accepted tap.
			sending=false;
			rootView.setVisibility(View.VISIBLE);
			if(isSend||isSendReply)
			{
				// Chat-only mode skips the lookup and uses the same defaults MicroVideoLoader sets
				// on a null response.
				if(host.getMode()!=WeiboController.CHANNEL_ONLYCHAT)
					loader=new MicroVideoLoader(this);
				else
				{
					microVideoUrl="";
					microVideoId="0";
				}
				titleView.setText(R.string.weibo_writeweibo);
			}else
			{
				titleView.setText(R.string.addcomment);
			}
			// isSendReply wins over isSend, so when both are set the text goes only to
			// targetPost's account, not to every session.
			if(isSendReply)
			{
				asyncTask=new ReplyTask(this);
				if(loader!=null)
					loader.setNext((NetworkTask) asyncTask);//先等微拍视频加载
			}else if(isSend)
			{
				asyncTask=new SendTask(this);
				if(loader!=null)
					loader.setNext((NetworkTask) asyncTask);//先等微拍视频加载
			}else if(isComment)
			{
				
				asyncTask=new CommentTask(this);
			}else if(isCommentReply)
			{
				asyncTask=new CommentReplyTask(this);
			}
			// The else binds only to the isRepost check, so the forward title replaces the comment
			// title only when no loader was started.
			if(loader!=null)
				loader.execute();
			else
			if(isRepost)
				titleView.setText(R.string.weibo_forward);
			editView.setText(content);
			// The cursor goes to the start of the restored draft.
			editView.setSelection(0,0);
			editView.requestFocus();
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			
		}
		else
		{
			rootView.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(editView
					.getWindowToken(), 0);
		}
	}
    /**
     * 设置当前正在编辑的内容
     * @param text
     */
	public final void setContent(String text)
	{
		content=text;
	}
	/**
	 * 设置发微处理回调函数
	 * @param sentListener
	 */
	public final void setSentListener(OnSentListener sentListener)
	{
		this.sentListener=sentListener;
	}
	/**
	 * 设置评论处理回调函数
	 * @param commentListener
	 */
	public final void setCommentListener(ItemChosenCallback commentListener)
	{
		this.commentListener=commentListener;
	}
	@Override
	public final boolean handleAction(int key) {
		// Leaving through this action discards the draft, while the tasks clear it only after a
		// successful send.
		host.goBack();
		content="";
		return false;
	}
	/**
	 * Filled by MicroVideoLoader or the chat-only branch of setVisible, and passed to publishPost
	 * by SendTask and ReplyTask.
	 */
	String microVideoUrl="";
	String microVideoId="0";
	boolean sending=false;
	public final void setTargetPost(WeiboPost targetPost) {
		this.targetPost=targetPost;
	}
}
