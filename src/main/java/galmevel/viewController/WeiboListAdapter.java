/*
 * Binds WeiboPost objects from home's list to recycled row views, showing name, time, text, vote
 * counts, an avatar and, for posts with a video URL, a play button. A missing avatar is first
 * looked up in ImageFileUtils' disk cache. If it is not there, it is requested from the app's list
 * loader with tag -13, whose result ImageLoadCallback gives to matching posts before the list is
 * redrawn.
 */
package galmevel.viewController;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;
import galmevel.weibo.WeiboPost;

import java.util.List;

final class WeiboListAdapter extends BaseAdapter {
    final WeiboHomeViewController home;
    private List items;
    WeiboListAdapter(WeiboHomeViewController home, List items) {
        this.home = home;
        // The adapter keeps the list reference it is given, so changes made to that list by other
        // classes show after a notify call.
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list counts as 0 rows.
        return this.items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // An empty list returns no view at all.
        if (this.items == null || this.items.size() == 0) {
            return null;
        }
        WeiboPost post = (WeiboPost) items.get(position);
        ViewHolder holder;

        // New rows are inflated once and their child views are cached in a ViewHolder tag.
        // Recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder(this.home);
            view = LayoutInflater.from(home.context).inflate(R.layout.weibo_item_view, null);

            holder.avatar = (ImageView) view.findViewById(R.id.weibo_item_user_photo);
            holder.nameView = (TextView) view.findViewById(R.id.weibo_item_user_name);
            holder.timeView = (TextView) view.findViewById(R.id.weibo_item_time);
            holder.contentView = (TextView) view.findViewById(R.id.weibo_item_content);
            holder.playButton = (ImageView) view.findViewById(R.id.weibo_item_play);
            holder.downCountView = (TextView) view.findViewById(R.id.weibo_item_down);
            holder.upCountView = (TextView) view.findViewById(R.id.weibo_item_up);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Padding and play button visibility are reset on every bind, because a recycled row may
        // still show the previous post's play button layout.
        holder.contentView.setPadding(holder.contentView.getPaddingLeft(), 0, 5, 5);
        holder.playButton.setVisibility(View.GONE);
        holder.nameView.setText(post.getNickName());
        // The placeholder drawable is detected by reference. While a post has no avatar or only
        // the placeholder, the avatar is hidden rather than showing it.
        if (post.getThumbnail() == null || post.getThumbnail() == this.home.defaultHeadDrawable) {
            holder.avatar.setVisibility(View.INVISIBLE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageDrawable(post.getThumbnail());
        }
        holder.timeView.setText(post.getCreateTimeText());
        // A non-empty video URL shows the play button and widens the right padding from 5 to 55 so
        // the text leaves room for it. A new click listener bound to this post replaces the one
        // left by the row's previous post.
        if ((post.getMicroUrl() != null) && (!post.getMicroUrl().equals(""))) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.contentView.setPadding(holder.contentView.getPaddingLeft(), 0, 55, 5);
            holder.playButton.setOnClickListener(new WeiboItemPlayClickListener(this, post));
        }
        holder.contentView.setText(post.getContent());
        holder.downCountView.setText(String.valueOf(post.getStepOn()));
        holder.upCountView.setText(String.valueOf(post.getPropUp()));

        // The disk cache is keyed by user id, the same key ImageLoadCallback saves under. A hit is
        // stored on the post, so later binds skip the lookup.
        if (post.getThumbnail() == null || post.getThumbnail() == this.home.defaultHeadDrawable) {
            Drawable drawable = ImageFileUtils.loadHeadImage(this.home.context, post.getWeiboUserId());
            if (drawable != null) {
                post.setThumbnail(drawable);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.avatar.setImageDrawable(drawable);
            } else {
                // The placeholder is set only when the thumbnail is still null, which keeps the
                // reference check above working.
                if (post.getThumbnail() == null) {
                    post.setThumbnail(this.home.defaultHeadDrawable);
                }
                // A download is requested only when both the user id and the image key are
                // non-empty, matching the user id test ImageLoadCallback applies. The request
                // repeats on each bind until an avatar is stored.
                if (post.getWeiboUserId() != null && post.getWeiboUserId().length() > 0 && post.getImage() != null && post.getImage().length() > 0 && this.home.app != null && this.home.app.getListLoader() != null) {
                    this.home.app.getListLoader().requestData(post.getImage(), -13);
                }
            }
        }
        return view;
    }

}
