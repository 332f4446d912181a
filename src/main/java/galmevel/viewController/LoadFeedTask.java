/*
 * Loads the post list for the home view in the background and then shows it. While a channel is
 * playing, it fetches posts about that channel and takes their avatars from the local head image
 * cache. Otherwise the action type passed to execute picks the signed-in user's own Sina (1) or QQ
 * (2) posts, and each post gets that session's head icon. The list is built in owner.cachedItems
 * off the UI thread. onPostExecute copies it into owner.items, the list the adapter shows, and
 * then starts a KeywordPostsLoadTask when a channel is playing.
 */
package galmevel.viewController;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import galmevel.util.ImageFileUtils;
import galmevel.util.PlaybackLauncher;
import galmevel.util.QqSession;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboPost;
import galmevel.weibo.WeiboService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 从服务器获取微微数据的后台线程
 */
final class LoadFeedTask extends AsyncTask {

	/**
	 * First loading stage. It fills cachedItems and shows them. When a channel is playing, it then
	 * starts KeywordPostsLoadTask to merge in keyword search results.
	 */
	final WeiboHomeViewController owner;

	@Override
	protected final Object doInBackground(Object[] params) {
		// execute must be given Integer values; the first one is read only when no channel is
		// playing.
		Integer actionType[] = java.util.Arrays.copyOf(params, params.length, Integer[].class);
		// Set on the background thread. KeywordPostsLoadTask.onPostExecute clears it.
		owner.loading = true;

		// 获取当前节目所相关的微微
		if (PlaybackLauncher.currentChannel != null) {
			if (owner.cachedItems == null) {
				owner.cachedItems = new ArrayList();
			} else {
				owner.cachedItems.clear();
			}

			owner.cachedItems.addAll(WeiboService.fetchPostsByChannel(
					PlaybackLauncher.currentChannel, 0L));

			// 填充头像
			for (int i = 0; i < owner.cachedItems.size(); i++) {
				WeiboPost wp = (WeiboPost) owner.cachedItems.get(i);
				// 加载用户头像
				Drawable drawable = ImageFileUtils.loadHeadImage(owner.context,
						wp.getWeiboUserId());

				if (drawable != null) {
					wp.setThumbnail(drawable);
				} else {
					wp.setThumbnail(owner.defaultHeadDrawable);
				}
			}
			// Hands the channel posts and the channel's cpId to the application; this path returns
			// before the action type is looked at.
			owner.app.setListAndIndex(owner.cachedItems,
					PlaybackLauncher.currentChannel.cpId);
			return null;
		}

		// 获取自己的新浪微博
		if (actionType[0].intValue() == 1) {
			if (owner.cachedItems == null) {
				owner.cachedItems = new ArrayList();
			} else {
				owner.cachedItems.clear();
			}

			owner.cachedItems.addAll(WeiboService.fetchPostList(
					WeiboSession.userId, actionType[0].intValue()));

			// 填充头像
			Iterator iterator;
			for (iterator = owner.cachedItems.iterator(); iterator.hasNext(); ) {
				WeiboPost wp = (WeiboPost) iterator.next();
				if (WeiboSession.headIcon != null) {
					wp.setThumbnail(WeiboSession.headIcon);
				} else {
					wp.setThumbnail(owner.defaultHeadDrawable);
				}
			}
		}
		// 获取QQ微博
		else if (actionType[0].intValue() == 2) {
			if (owner.cachedItems == null) {
				owner.cachedItems = new ArrayList();
			} else {
				owner.cachedItems.clear();
			}

			owner.cachedItems.addAll(WeiboService.fetchPostList(
					QqSession.userId, actionType[0].intValue()));

			// 填充头像
			Iterator iterator;
			for (iterator = owner.cachedItems.iterator(); iterator.hasNext(); ) {
				WeiboPost wp = (WeiboPost) iterator.next();
				if (QqSession.headIcon != null) {
					wp.setThumbnail(QqSession.headIcon);
				} else {
					wp.setThumbnail(owner.defaultHeadDrawable);
				}
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		// 显示微微
		if (owner.items == null) {
			owner.items = new ArrayList();
		} else {
			owner.items.clear();
		}
		// Copying keeps the adapter's list apart from cachedItems, which the next background load
		// clears and refills.
		owner.items.addAll(owner.cachedItems);
		if (owner.adapter == null) {
			owner.adapter = new WeiboListAdapter(owner, owner.items);
			owner.listView.setAdapter(owner.adapter);
		} else {
			owner.adapter.notifyDataSetChanged();
		}
		// updateEmptyView runs here only for a non-empty list; when no channel is playing it runs
		// again below.
		if (owner.items.size() != 0) {
			owner.updateEmptyView();
		}

		// 获取微博数据
		if (PlaybackLauncher.currentChannel != null) {
			// Any earlier keyword task is cancelled before a new one starts, so only the latest
			// load's keyword results are merged.
			if (owner.listFetcher == null) {
				owner.listFetcher = new KeywordPostsLoadTask(owner);
				owner.listFetcher.execute(new Void[0]);
			} else {
				owner.listFetcher.cancel(true);
				owner.listFetcher = new KeywordPostsLoadTask(owner);
				owner.listFetcher.execute(new Void[0]);
			}
		} else {
			owner.updateEmptyView();
			owner.loading = true;
		}
	}

	private LoadFeedTask(WeiboHomeViewController home, byte byte0) {
		super();
		owner = home;
	}

	LoadFeedTask(WeiboHomeViewController home) {
		this(home, (byte) 0);
	}
}
