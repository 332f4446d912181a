/*
 * Adapts a list of Comment objects into rows. getView inflates a new weibo_content_comment_item
 * row on every call and fills TextViews chosen by position in viewIds. Index 0 gets the author
 * name, 1 the created time, and 2 the text. Each row is tagged with its position.
 */
package galmevel.custom.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import galmevel.weibo.Comment;
import galmevel.player.society.R;

import java.util.ArrayList;

public final class CommentAdapter extends BaseAdapter {
    /**
     * Elements must be Comment instances, because getView casts them.
     */
    private ArrayList items;

    private int layoutId = R.layout.weibo_content_comment_item;
    /**
     * The order decides which Comment field each view shows. Entries past index 2, and ids that do
     * not resolve to a TextView, are left untouched.
     */
    private int[] viewIds;
    private LayoutInflater inflater;

    public CommentAdapter(Context context, ArrayList items, int[] namesIds) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.viewIds = namesIds;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Returns the position itself as an int, since getItemId returns the position.
     */
    public final int itemIdAt(int position) {
        return (int)getItemId(position);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        Comment weiboRoot = (Comment)items.get(position);
        // convertView is not reused, so each call builds a fresh row with no parent.
        View rootView = inflater.inflate(layoutId, null);
        int size = viewIds.length;
        for (int i = 0; i < size; i++) {
            final View temp = rootView.findViewById(viewIds[i]);
            if (temp instanceof TextView) {
                if (i == 0) {
                    ((TextView)temp).setText(weiboRoot.getAuthorName());
                } else if (i == 1) {
                    ((TextView)temp).setText(weiboRoot.getCreatedTime());
                } else if (i == 2) {
                    ((TextView)temp).setText(weiboRoot.getText());
                }
            }
        }
        // The boxed position lets click listeners find which item a row shows.
        rootView.setTag(Integer.valueOf(position));
        return rootView;
    }
}
