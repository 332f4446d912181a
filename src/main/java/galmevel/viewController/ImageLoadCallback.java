/*
 * Receives downloaded avatar bytes from the application's list loader for requests tagged -13,
 * which WeiboListAdapter makes. It gives the decoded image to every post in the app list whose
 * image key matches. It then posts message 18 so AdapterRefreshHandler redraws the list on the
 * handler's thread.
 */
package galmevel.viewController;

import android.graphics.drawable.Drawable;

import galmevel.download.DataListener;
import galmevel.util.ImageFileUtils;
import galmevel.weibo.WeiboPost;

import java.io.ByteArrayInputStream;

final class ImageLoadCallback implements DataListener {
    final WeiboHomeViewController home;
    ImageLoadCallback(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    public final void onData(byte[] data, int arg1, String key, int type) {
        switch (type) {
        case -13:
            Drawable headDraw = null;
            // Several posts may share one avatar key. The bytes are decoded and saved to disk only
            // at the first match, under that post's user id, and the same Drawable is reused for
            // the rest. If decoding returns null, the next match tries again.
            for (int i = 0; i < home.app.getList().size(); i++) {
                WeiboPost post = (WeiboPost) home.app.getList().get(i);
                if (post.getImage() != null && post.getWeiboUserId() != null && post.getWeiboUserId().length() > 0 && post.getImage().equalsIgnoreCase(key)) {
                    if (headDraw == null) {
                        headDraw = Drawable.createFromStream(new ByteArrayInputStream(data), "src");
                        ImageFileUtils.saveHeadImage(home.context, post.getWeiboUserId(), data);
                    }
                    if (headDraw != null) {
                        post.setThumbnail(headDraw);
                    }
                }
            }
            // The refresh is posted even when no post matched.
            home.refreshHandler.sendEmptyMessage(18);
            break;
        default:
            break;
        }
    }
}
