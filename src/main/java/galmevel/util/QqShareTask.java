/*
 * Posts a message to QQ weibo on a worker thread, optionally with a picture or appended text. It
 * then records the post with ServerApi.addPost for the current channel and reports the outcome to
 * resultHandler. run reads the tokens from QqSession, so the user must be logged in. It ends by
 * sending at most one Message, whose what is 200, 201 or 40025 and whose arg1 is a string resource
 * id.
 */
package galmevel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.R;
import galmevel.weibo2.TencentWeibo;
import galmevel.weibo2.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class QqShareTask implements Runnable {
    
    Context context;
    String text;
    boolean withImage;
    String extraText;
    String appKey;
    /**
     * 0 for a share and 1 for a sign-in post; any other value leaves the resource id at 0, and run
     * then sends no message.
     */
    int shareType;
    Handler resultHandler;
    
    public QqShareTask(Context context, String text, boolean withImage, String extraText, 
            String appKey, int shareType, Handler resultHandler) {
        
        this.context = context;
        this.text = text;
        this.withImage = withImage;
        this.extraText = extraText;
        this.appKey = appKey;
        this.shareType = shareType;
        this.resultHandler = resultHandler;
    }
    
    @Override
    public final void run() {
        
        // Stays 0 only when both the post and addPost succeed; a WeiboException puts its own code
        // here, and every other failure puts 201.
        int resultCode = 0;
        int id = 0;
        if (shareType == 0) {
            id = R.string.qqweibo_sharefailed;
        } else if (shareType == 1) {
            id = R.string.qqweibo_signfailed;
        }
        
        String imageArg = null;
        // The QQ check-in picture takes precedence over HomeScreenshot.jpg; with neither in the
        // files dir, a text-only post is made.
        if (withImage) {
            String picPath = context.getFilesDir().getAbsolutePath() + "/" + "SignPic_QQ.png";
            if (new File(picPath).exists()) {
                imageArg = "SignPic_QQ.png";
            } else {
                picPath = context.getFilesDir().getAbsolutePath() + "/" + "HomeScreenshot.jpg";
                if (new File(picPath).exists()) {
                    imageArg = "HomeScreenshot.jpg";
                }
            }
        }
        
        TencentWeibo weibo = new TencentWeibo();
        String tokens[] = QqSession.getTokens();
        // Missing tokens skip posting entirely and report failure.
        if (tokens == null || tokens.length != 2 || tokens[0] == null || tokens[1] == null) {
            resultCode = 201;
        } else {
            
            weibo.setOAuthToken(tokens[0], tokens[1]);
            try {
                
                String messageText = new String(text.getBytes("UTF-8"));
                
                String result = null;
                        
                // extraText takes precedence over the picture: when it is set, no image is sent
                // even if withImage is true.
                if (extraText != null) {
                    result = weibo.postStatusWithAppend(messageText, extraText);
                } else if (!withImage || imageArg == null) {
                    result = weibo.postStatus(messageText);
                } else {
                    
                    // The image is read from the app's files dir into memory in 1 KB chunks and
                    // posted together with its file name.
                    FileInputStream fis = context.openFileInput(imageArg);
                    byte[] buf = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int count;
                    while ((count = fis.read(buf)) != -1) {
                        bos.write(buf, 0, count);
                    }
                    fis.close();
                    result = weibo.postWithImage(messageText, bos.toByteArray(), imageArg);
                }
                
                // The weibo reply's data.id links the server record to the post. A null
                // PlaybackLauncher.currentChannel, or a reply without that id, throws and ends in
                // the catch-all, which gives 201.
                JSONObject o = new JSONObject(result);
                ChannelInfo curChannelInfo = PlaybackLauncher.currentChannel;
                JSONObject addPostRet = ServerApi.addPost(
                        QqSession.userId, messageText, 
                        String.valueOf(curChannelInfo.id), curChannelInfo.name, curChannelInfo.iconUrl, 
                        appKey, String.valueOf(curChannelInfo.programId), GalmevelApplication.deviceTypeName, 2, o.getJSONObject("data").getString("id"), "0");
                
                // A reply whose CODE is not SUCCESS, in any letter case, counts as failure even
                // though the weibo post already went out.
                if (addPostRet == null || !addPostRet.has("CODE") || 
                        !addPostRet.getString("CODE").equalsIgnoreCase("SUCCESS")) {
                    resultCode = 201;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                resultCode = 201;
            } catch (WeiboException e) {
                e.printStackTrace();
                resultCode = e.getErrorCode();
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = 201;
            }
        }
        
        // Maps the code to what and the string id; any code other than 0 or 13 keeps 201 and the
        // failure string. For example, a WeiboException with code 13 and shareType 1 gives what
        // 40025 and arg1 qqsign_repeate.
        int what = 201;
        switch (resultCode) {
            case QqSession.SUCCESS:
                what = 200;
                if (shareType == 0) {
                    id = R.string.qqweibo_sharesuccess;
                } else if (shareType == 1) {
                    id = R.string.qqweibo_signsuccess;
                }
                break;
                
            case QqSession.REPEATE:

                what = 40025;
                if (shareType == 0) {
                    id = R.string.qqweibo_repeate;
                } else if (shareType == 1) {
                    id = R.string.qqsign_repeate;
                }
                break;
        }
        if (id != 0) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = id;
            resultHandler.sendMessage(msg);
        }
    }
}
