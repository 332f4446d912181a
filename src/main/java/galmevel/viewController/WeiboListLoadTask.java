/*
 * Fetches posts newer than the top of home's list for the current channel on a background thread,
 * then inserts them at the top on the UI thread. loadItems asks the server whether new posts exist
 * since the first item's creation time and fetches them into the items field only if so.
 * onPostExecute gives each new post a thumbnail, trims the list to 20, stores it back in the
 * application with the channel id, and clears home's loading flag. PlaybackLauncher.currentChannel
 * and home.items must both be non-null when it runs.
 */
package galmevel.viewController;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import galmevel.util.PlaybackLauncher;
import galmevel.util.ImageFileUtils;
import galmevel.util.ServerApi;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboPost;
import galmevel.weibo.WeiboService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class WeiboListLoadTask extends AsyncTask {
    private List items;
    final WeiboHomeViewController home;
    WeiboListLoadTask(WeiboHomeViewController home) {
        this.home = home;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The return value is always null, and results travel through the items field.
        return loadItems();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.home.setLoading(false);
        // With nothing new, only the loading flag is cleared, and the list and empty text stay as
        // they were.
        if (items == null || items.size() == 0) {
            this.home.loading = false;
        } else {
            this.home.emptyText.setVisibility(View.GONE);
            for (int i = 0; i < items.size(); i++) {
                WeiboPost post = (WeiboPost) items.get(i);
                // Each new post gets its cached avatar from disk, or the placeholder that makes
                // WeiboListAdapter request it later.
                Drawable drawable = ImageFileUtils.loadHeadImage(this.home.context, post.getWeiboUserId());
                if (drawable != null) {
                    post.setThumbnail(drawable);
                } else {
                    post.setThumbnail(this.home.defaultHeadDrawable);
                }
                // Inserting at index i keeps the fetched order above the older posts. For example,
                // new posts A and B go to indices 0 and 1.
                this.home.items.add(i, items.get(i));
            }
            // keep at most 20 posts, removing from the end
            if (this.home.items.size() > 20) {
                // Removal runs from the last index down, so the indices still to be removed do not
                // shift. For example, 15 old posts plus 8 new ones make 23, and indices 22, 21 and
                // 20 are removed, leaving 20.
                for (int i = this.home.items.size() - 1; i >= 20; i--) {
                    this.home.items.remove(i);
                }
            }
            if (this.home.adapter != null) {
                this.home.adapter.notifyDataSetChanged();
                this.home.adapter.notifyDataSetInvalidated();
            }
            // The trimmed list is saved with the current channel id, and onPlayInfoChanged
            // compares that id when deciding to reuse the cache.
            home.app.setListAndIndex(this.home.items, PlaybackLauncher.currentChannel.id);
            this.home.loading = false;
        }
    }

    private Void loadItems() {
        // An empty list keeps sinceTime at 0.
        Long sinceTime = Long.valueOf(0L);
        try {
            if (this.home.items.size() > 0) {
                // The time of the first (newest) post, divided by 1000, is used as the lower
                // bound.
                sinceTime = ((WeiboPost) this.home.items.get(0)).getCreateTime() / 1000L;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        JSONObject object = ServerApi.checkNewPost(PlaybackLauncher.currentChannel.id, sinceTime.longValue(), WeiboSession.userId);
        try {
            // Posts are fetched only when the server's DATA value is present and above 0.
            // Otherwise items keeps its previous state, which is null on a first run.
            if (!object.isNull("DATA") && object.getInt("DATA") > 0) {
                if (items == null) {
                    items = new ArrayList();
                } else {
                    items.clear();
                }
                items.addAll(WeiboService.fetchPostsByChannel(PlaybackLauncher.currentChannel, sinceTime.longValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
