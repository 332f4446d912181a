/*
 * Runnable that gathers the sign text for the current item and posts it to every logged-in
 * microblog account. It looks up the item's EpgProgram and downloads the share images to fixed
 * file names. Then, for each logged-in service, it either posts a message with what 201 to
 * owner.handler or starts a separate share thread that reports to the same handler.
 */
package galmevel.MediaPlay;

import android.os.Message;

import galmevel.model.EpgProgram;
import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;
import galmevel.util.QqSession;
import galmevel.util.QqShareTask;
import galmevel.util.SignShareTask;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;

/**
 * 负责取得待分享的内容
 *
 */
final class ShareSignTask implements Runnable
{
    final PlayerPanel owner;
    ShareSignTask(PlayerPanel panel )
    {
        this.owner= panel;
    }

    public final void run() {
        
        // Only the first program returned for the current item id is used. If it is null, both
        // texts stay null, so every logged-in service reports failure.
        EpgProgram program = UserUtils.getEpgPrograms(owner.currentItem.id, owner.epgData)[0];
        String weiboSign = null;
        String qqSign = null;
        if (program!=null) {
            weiboSign = program.signText;//微博用户签名
            qqSign = program.signTextQq;      //qq微博用户签名
            // An image URL that is null, blank or the literal text null is skipped. A download
            // writes to the fixed file name, replacing the previous image.
            if (WeiboSession.isLoggedIn() && program.sinaImageUrl!=null && !program.sinaImageUrl.equalsIgnoreCase("null") && !program.sinaImageUrl.trim().equals("")) {
                ImageFileUtils.downloadToFile(owner.context, program.sinaImageUrl, "SignPic.png");//微博分享的图片
            }
            if (QqSession.isLoggedIn() && program.qqImageUrl!=null && !program.qqImageUrl.equalsIgnoreCase("null") && !program.qqImageUrl.trim().equals("")) {
                ImageFileUtils.downloadToFile(owner.context, program.qqImageUrl, "SignPic_QQ.png");//qq微博分享的图片
            }
        }
        // Weibo and QQ are checked separately, so with both logged in two results reach the
        // handler.
        if(WeiboSession.isLoggedIn()) {
            if(weiboSign==null||weiboSign.length()==0) {
                Message failure = new Message();
                failure.what = 201;
                failure.arg1 = R.string.sinaweibo_signfailed;
                owner.handler.sendMessage(failure);
            }
            else {
                new Thread(new SignShareTask(owner.context,weiboSign,null,"0", true,1, owner.handler)).start();  //新浪微博分享
            }
        }
        if(QqSession.isLoggedIn()) {
            if(qqSign==null||qqSign.length()==0) {
                Message failure = new Message();
                failure.what = 201;
                failure.arg1 = R.string.qqweibo_signfailed;
                owner.handler.sendMessage(failure);
            }
            else {
                new Thread(new QqShareTask(owner.context,qqSign,true,null,"0", 1, owner.handler)).start(); //qq微博分享
            }
        }
    }
}
