/*
 * Gathers the data a share needs and starts the share jobs. It takes the first EPG program of the
 * current channel for the Weibo text, QQ text and image URL. When Weibo is logged in, it downloads
 * that image to a file. It then asks the server to cut a micro video from the channel's stream
 * URL. For each logged-in service, an empty text sends message 201 with a failure string to the
 * controller's handler; otherwise a share thread starts and reports back through the same handler.
 */
package galmevel.MediaPlay;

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

/** 分享信息获取任务 */
class ShareInfoTask implements Runnable {
    final ChannelVideoController controller;

    ShareInfoTask(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        String weiboText = null;
        String qqText = null;
        String imageUrl = null;
        String microVideoUrl = null;
        String microVideoId = null;

        // Only element 0 is used. If it is null, all share values stay null, so any logged-in
        // service gets the sign-failed message.
        EpgProgram current = UserUtils.getEpgPrograms(
                controller.currentChannel.id, controller.programInfo)[0];

        if (current != null) {
            weiboText = current.signText;
            qqText = current.signTextQq;
            imageUrl = current.sinaImageUrl;

            // The image is skipped when its URL is null, the text "null" in any letter case, or
            // blank after trimming.
            if (WeiboSession.isLoggedIn() && imageUrl != null
                    && !imageUrl.equalsIgnoreCase("null")
                    && !imageUrl.trim().equals("")) {
                ImageFileUtils.downloadToFile(controller.context,
                        imageUrl, "SignPic.png");
            }

            // Sent with the current stream URL and a null second argument. A null response skips
            // parsing and leaves both micro video values null.
            JSONObject responseJson = ServerApi.cutVideo(
                    controller.currentChannel.url,
                    null);

            // getJSONObject and getString throw on a missing key, and that is caught here. If only
            // MICRO_VIDEO_ID is missing, microVideoUrl is already set while microVideoId stays
            // null.
            try {
                if (responseJson != null) {
                    JSONObject dataJson = responseJson
                            .getJSONObject("DATA");

                    if (dataJson != null) {
                        microVideoUrl = dataJson.getString("MICRO_VIDEO_URL");
                        microVideoId = dataJson.getString("MICRO_VIDEO_ID");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For a logged-in session with a null or zero-length text, sends code 201.
        // ChannelVideoHandler shows the string from arg1 as a dialog.
        if (WeiboSession.isLoggedIn()
                && (weiboText == null || weiboText.length() == 0)) {
            Message message;
            message = new Message();
            message.what = 201;
            message.arg1 = R.string.sinaweibo_signfailed;
            controller.handler.sendMessage(message);
        } else if (WeiboSession.isLoggedIn()) {

            // The Weibo share runs on its own thread and reports its status through
            // controller.handler.
            new Thread(new SignShareTask(
                    controller.context,
                    weiboText,
                    microVideoUrl, microVideoId,
                    true,
                    1,
                    controller.handler)).start();
        }

        // QQ is checked independently of Weibo, so one run can report a failure or start a share
        // for both services.
        if (QqSession.isLoggedIn()
                && (qqText == null || qqText.length() == 0)) {
            Message message;
            message = new Message();
            message.what = 201;
            message.arg1 = R.string.qqweibo_signfailed;
            controller.handler.sendMessage(message);
        } else if (QqSession.isLoggedIn()) {

            new Thread(new QqShareTask(controller.context,
                    qqText,
                    false,
                    microVideoUrl, microVideoId,
                    1,
                    controller.handler)).start();
        }
    }

}
