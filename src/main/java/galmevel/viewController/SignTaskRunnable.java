package galmevel.viewController;

import android.os.Message;

import galmevel.model.EpgProgram;
import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;
import galmevel.util.QqSession;
import galmevel.util.QqShareTask;
import galmevel.util.ServerApi;
import galmevel.util.SignShareTask;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on its own thread. currentChannel must be set, because it is read without a null check.
 */
final class SignTaskRunnable implements Runnable {
  SignTaskRunnable(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    // Channel type 2 allows the QQ image download and is passed on to the QQ share task.
    boolean mApp1Exist;
    if (controller.currentChannel.type == 2) {
      mApp1Exist = true;
    } else {
      mApp1Exist = false;
    }
    // Only the first program returned for the channel is used.
    EpgProgram currentEpg = UserUtils.getEpgPrograms(controller.currentChannel.id, controller.weiboInfo)[0];
    String mText = null;
    String mText_qq = null;
    String microVideoUrl = null;
    String microVideoId = null;
    if(currentEpg != null){
    	mText = currentEpg.signText;
 	    mText_qq = currentEpg.signTextQq;
 	    // An image URL that is blank or reads "null" in any case counts as absent.
 	    if(WeiboSession.isLoggedIn() && currentEpg.sinaImageUrl != null 
 	    		&& !currentEpg.sinaImageUrl.equalsIgnoreCase("null") && !currentEpg.sinaImageUrl.trim().equals("")){
 	    	ImageFileUtils.downloadToFile(controller.context,currentEpg.sinaImageUrl, "SignPic.png");
 	    }
 	    if(QqSession.isLoggedIn() && mApp1Exist && currentEpg.qqImageUrl != null 
	    		&& !currentEpg.qqImageUrl.equalsIgnoreCase("null") && !currentEpg.qqImageUrl.trim().equals("")){
	    	ImageFileUtils.downloadToFile(controller.context,currentEpg.qqImageUrl, "SignPic_QQ.png");
	    }
	    JSONObject url = null;
		// A failed request or a missing DATA object leaves both video fields null. A missing key
		// ends parsing with only the fields read before it.
		url = ServerApi.cutVideo(controller.currentChannel.url, null);
		try {
			if (url != null) {
				url = url.getJSONObject("DATA");
			}
			if (url != null) {
				microVideoUrl = url.getString("MICRO_VIDEO_URL");
				microVideoId = url.getString("MICRO_VIDEO_ID");
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // Each logged-in service gets its own share thread. Empty text instead posts message 201 with
    // that service's failure string.
    if(WeiboSession.isLoggedIn()){
    	if(mText != null && !mText.equals("") && mText.length() != 0)
 	    	(new Thread(new SignShareTask(controller.context, mText,microVideoUrl,microVideoId, true,1,controller.handler))).start();
 	    else{    
 	    	Message message = new Message();
 	    	message.what = 201;
 	    	message.arg1 = R.string.sinaweibo_signfailed;
			controller.handler.sendMessage(message);
 	    }
    }
    if(QqSession.isLoggedIn()){
		if (mText_qq != null && !mText_qq.equals("")
				&& mText_qq.length() != 0)
			(new Thread(new QqShareTask(controller.context,
					mText_qq, mApp1Exist, microVideoUrl,
					microVideoId,1,controller.handler))).start();
		else{
			Message message = new Message();
			message.what = 201;
			message.arg1 = R.string.qqweibo_signfailed;
			controller.handler.sendMessage(message);
		}
	}
 
  }

  private final WeiboController controller;
 
}
