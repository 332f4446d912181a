/*
 * Runs the sign share off the UI thread for the controller's current channel, using the first EPG
 * program of that channel. For each logged-in service it fetches that service's image into a fixed
 * file name, then asks ServerApi for a micro video. Finally it starts one share thread per
 * logged-in service, or reports FAILED through the controller's handler.
 */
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

final class SignTaskRunnable implements Runnable {
  SignTaskRunnable(WeiboController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    // QQ image downloads, and QQ posts with an image, apply only to channels of type 2.
    boolean withImage = controller.currentChannel.type == 2;
    EpgProgram currentEpg = UserUtils.getEpgPrograms(controller.currentChannel.id, controller.epgData)[0];
    String signText = null;
    String signTextQq = null;
    String microVideoUrl = null;
    String microVideoId = null;
    // Without a current program every text stays null, so each logged-in service below reports
    // FAILED.
    if(currentEpg != null){
    	signText = currentEpg.signText;
 	    signTextQq = currentEpg.signTextQq;
 	    // An image URL is skipped when it is null, the text "null" in any case, or blank.
 	    if(WeiboSession.isLoggedIn() && currentEpg.sinaImageUrl != null 
 	    		&& !currentEpg.sinaImageUrl.equalsIgnoreCase("null") && !currentEpg.sinaImageUrl.trim().equals("")){
 	    	ImageFileUtils.downloadToFile(controller.context,currentEpg.sinaImageUrl, "SignPic.png");
 	    }
 	    if(QqSession.isLoggedIn() && withImage && currentEpg.qqImageUrl != null 
	    		&& !currentEpg.qqImageUrl.equalsIgnoreCase("null") && !currentEpg.qqImageUrl.trim().equals("")){
	    	ImageFileUtils.downloadToFile(controller.context,currentEpg.qqImageUrl, "SignPic_QQ.png");
	    }
		JSONObject videoInfo = ServerApi.cutVideo(controller.currentChannel.url, null);
		// A JSON error leaves both video fields null. If only the id lookup fails, microVideoUrl
		// keeps its value.
		try {
			if (videoInfo != null) {
				videoInfo = videoInfo.getJSONObject("DATA");
			}
			if (videoInfo != null) {
				microVideoUrl = videoInfo.getString("MICRO_VIDEO_URL");
				microVideoId = videoInfo.getString("MICRO_VIDEO_ID");
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // Each logged-in service gets its own share thread. Empty text instead posts FAILED with
    // that service's failure string.
    if(WeiboSession.isLoggedIn()){
    	if(signText != null && !signText.equals(""))
 	    	(new Thread(new SignShareTask(controller.context, signText,microVideoUrl,microVideoId, true,1,controller.handler))).start();
 	    else{    
 	    	Message message = new Message();
 	    	message.what = SignShareTask.FAILED;
 	    	message.arg1 = R.string.sinaweibo_signfailed;
			controller.handler.sendMessage(message);
 	    }
    }
    if(QqSession.isLoggedIn()){
		if (signTextQq != null && !signTextQq.equals(""))
			(new Thread(new QqShareTask(controller.context,
					signTextQq, withImage, microVideoUrl,
					microVideoId,1,controller.handler))).start();
		else{
			Message message = new Message();
			message.what = SignShareTask.FAILED;
			message.arg1 = R.string.qqweibo_signfailed;
			controller.handler.sendMessage(message);
		}
	}
 
  }

  private final WeiboController controller;
 
}
