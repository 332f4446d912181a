package galmevel.viewController;

import galmevel.weibo.WeiboPost;

import java.util.Comparator;

/**
 * Orders posts newest first by comparing createTime values in reverse. Both times must be
 * non-null.
 */
final class ReverseOrderComparator implements Comparator {

	final KeywordPostsLoadTask owner;

	@Override
	public final int compare(Object obj, Object obj1) {
		WeiboPost wp1 = (WeiboPost) obj;
		WeiboPost wp2 = (WeiboPost) obj1;
		Long date1 = wp1.getCreateTime();
		Long date2 = wp2.getCreateTime();
		return date2.compareTo(date1);
	}

	ReverseOrderComparator(KeywordPostsLoadTask task) {
		super();
		owner = task;

	}
}
