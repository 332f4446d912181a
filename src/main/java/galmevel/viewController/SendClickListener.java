/*
 * Send button handler for the write panel. An empty editor only gets a toast. Otherwise, one send
 * per showing hides the keyboard and runs the task that setVisible prepared, or a new RepostTask
 * when none was prepared and isRepost is set. It then calls host.goBack() at once, without waiting
 * for the task.
 */
package galmevel.viewController;

import android.view.View;
import android.widget.Toast;

import galmevel.player.society.R;

final class SendClickListener implements View.OnClickListener {
	final WeiboWriteController owner;
	SendClickListener(WeiboWriteController owner)
	{
		this.owner=owner;
	}
	@Override
	public final void onClick(View v) {
		if(owner.editView.getText().toString()==null||owner.editView.getText().toString().length()==0)
		{
			Toast.makeText(owner.context, R.string.editcotent_empty, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(!owner.sending)//防止重复提交
			{
				// Only setVisible(true) resets sending, so further taps do nothing until the panel
				// is shown again.
				owner.sending=true;
				if (owner.inputMethodManager != null && owner.editView != null)
				{
					owner.inputMethodManager.hideSoftInputFromWindow(
							owner.editView.getWindowToken(), 0);
				}
				if(owner.asyncTask!=null)
				{
					// Only SendTask and ReplyTask take the text through setContent. CommentTask
					// and CommentReplyTask read editView themselves in doInBackground.
					if(owner.asyncTask instanceof SendTask)
						((SendTask)owner.asyncTask).setContent(owner.editView.getText().toString());
					else if(owner.asyncTask instanceof ReplyTask)
						((ReplyTask)owner.asyncTask).setContent(owner.editView.getText().toString());
					owner.asyncTask.execute();
				}else
				{
					// With no prepared task and isRepost unset, nothing is sent, but the host
					// still goes back.
					if(WeiboWriteController.isRepost)
					{
						RepostTask repostTask=new RepostTask(owner);
						repostTask.execute();
					}
				}
				owner.host.goBack();
			}
		}
	}
}
