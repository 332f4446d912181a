/*
 * Loads posts matching the current channel's search keyword for the Weibo home screen, then merges
 * them into its list. doInBackground gets the keyword feed from the app or, failing that, from
 * ServerApi with the subscribed provider ids. It picks the keyword for
 * PlaybackLauncher.currentChannel, searches each service whose session is logged in, and sets
 * avatars. Posts reach onPostExecute through the results field, not the return value. On the UI
 * thread they are added to owner.cachedItems by post id, sorted, copied into owner.items and
 * shown, and the owner's loading flag is cleared whatever was found.
 */
package galmevel.viewController;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import galmevel.database.DbOperator;
import galmevel.model.CategoryInfo;
import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;
import galmevel.util.PlaybackLauncher;
import galmevel.util.QqSession;
import galmevel.util.ServerApi;
import galmevel.util.WeiboSession;
import galmevel.weibo.WeiboPost;
import galmevel.weibo.WeiboService;
import galmevel.weibo2.SinaWeiboApi;
import galmevel.weibo2.TencentWeibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 从服务器获取微博数据的后台线程
 */
final class KeywordPostsLoadTask extends AsyncTask {

	/**
	 * Loads keyword search posts from Sina and QQ in the background, then merges them into the
	 * owner's cached list on the UI thread.
	 */
	final WeiboHomeViewController owner;
	/**
	 * Written only by doInBackground and read by onPostExecute, which AsyncTask runs after the
	 * background step has finished.
	 */
	private List results;

	@Override
	protected final Object doInBackground(Object[] params) {
		JSONObject jsonPrograms;
		String keyword;
		if (this.results != null) {
			this.results.clear();
		}

		// 获取相关话题
		jsonPrograms = owner.app.getSearchKeywords();
		// The cached feed is preferred. Only when there is none are the subscribed provider ids
		// collected and sent to the server.
		if (jsonPrograms == null) {
			ArrayList subscribedIds = new ArrayList();
			// A null provider list leaves the id list empty, and the server is still asked with
			// it.
			ArrayList subscribedList = DbOperator.getInstance().getProviders();

			if (subscribedList != null) {
				int count = subscribedList.size();
				for (int j = 0; j < count; j++) {
					subscribedIds.add(Integer.valueOf(((CategoryInfo) subscribedList.get(j)).id));
				}
			}

			jsonPrograms = ServerApi.getSearchKeywords(subscribedIds);
		}

		if (jsonPrograms != null) {
			// The feed is saved again even when it came from the cache.
			owner.app.saveSearchKeywords(jsonPrograms);
			// Without a feed the keyword stays null and nothing is searched, so onPostExecute only
			// updates the empty view and clears the loading flag.
			keyword = WeiboService.parseKeywords(
					PlaybackLauncher.currentChannel, jsonPrograms);
		} else {
			keyword = null;
		}

		// 获取新浪微博帖子
		if (keyword != null) {
			// Sina results come first and QQ results are appended to the same list, so an account
			// logged into both services gets posts from both.
			if (WeiboSession.isLoggedIn()) {
				SinaWeiboApi sinaWeiboApi = new SinaWeiboApi();
				sinaWeiboApi.setOAuthToken(WeiboSession.accessToken,
						WeiboSession.accessTokenSecret);
				if (results != null && keyword != null) {
					results.addAll(WeiboService.searchPosts(sinaWeiboApi,
							keyword));
				} else if (keyword != null) {
					// The Sina reply is copied into a new list, which the QQ block below then
					// appends to.
					results = new ArrayList(WeiboService.searchPosts(sinaWeiboApi, keyword));
				}
			}

			// 获取QQ微博
			if (QqSession.isLoggedIn()) {
				TencentWeibo tencentWeiboApi = new TencentWeibo();
				tencentWeiboApi.setOAuthToken(QqSession.accessToken,
						QqSession.accessTokenSecret);
				if (results != null && keyword != null) {
					results.addAll(WeiboService.searchPosts(tencentWeiboApi,
							keyword));
				} else if (keyword != null) {
					results = WeiboService
							.searchPosts(tencentWeiboApi, keyword);
				}
			}

			// 填充头像
			if (results != null && results.size() != 0) {
				// Avatars are set here on the background thread; when loadHeadImage returns null
				// the post gets owner.defaultHeadDrawable, so no post is left without a thumbnail.
				for (int i = 0; i < results.size(); i++) {
					WeiboPost wp = (WeiboPost) results.get(i);
					// 加载用户头像
					Drawable drawable = ImageFileUtils.loadHeadImage(owner.context,
							wp.getWeiboUserId());

					if (drawable != null) {
						wp.setThumbnail(drawable);
					} else {
						wp.setThumbnail(owner.defaultHeadDrawable);
					}
				}
				// Both exits return null; the outcome is carried only by results.
				return null;
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		// 显示数据
		if (results != null && results.size() != 0) {
			// Ids already in cachedItems are collected first, so posts loaded earlier are not
			// added twice.
			ArrayList currentIds = new ArrayList();
			for (int j = 0; j < owner.cachedItems.size(); j++) {
				currentIds.add(((WeiboPost) owner.cachedItems.get(j))
						.getWeiboPostId());
			}

			// Adds new items
			for (int i = 0; i < results.size(); i++) {
				// Example: cached ids 1 and 2 with results 2 and 3 add only post 3. Two posts with
				// the same id inside results are both added, since currentIds is not updated
				// inside this loop.
				if (!currentIds.contains(((WeiboPost) results.get(i))
						.getWeiboPostId())) {
					owner.cachedItems.add(results.get(i));
				}
			}

			// 排序
			Collections.sort(owner.cachedItems, new ReverseOrderComparator(this));
			// Sorting runs on the merged list, then items is refilled from cachedItems so the list
			// view gets old and new posts in one order.
			owner.items.clear();
			owner.items.addAll(owner.cachedItems);

			// The adapter is created the first time posts arrive and is attached to the list view;
			// later loads only notify it.
			if (owner.adapter != null) {
				owner.adapter.notifyDataSetChanged();
			} else {
				owner.adapter = new WeiboListAdapter(owner, owner.items);
				owner.listView.setAdapter(owner.adapter);
			}
		}

		// The empty message is shown whenever the list has no rows, including when no keyword or
		// no posts were found.
		if (owner.listView.getCount() == 0) {
			owner.emptyText.setText(R.string.login_noweibo);
			owner.emptyText.setVisibility(View.VISIBLE);
		}
		// Runs whether or not posts were found, after the empty text has been set.
		owner.updateEmptyView();
		// This ends the load that LoadFeedTask flagged at its start.
		owner.loading = false;
		// The shown list is handed to the app under the current channel's cpId.
		if (owner.items != null) {
			owner.app.setListAndIndex(owner.items,
					PlaybackLauncher.currentChannel.cpId);
		}
	}

	private KeywordPostsLoadTask(WeiboHomeViewController home, byte byte0) {
		super();
		owner = home;
	}

	KeywordPostsLoadTask(WeiboHomeViewController home) {
		this(home, (byte) 0);
	}
}
