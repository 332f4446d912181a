/*
 * A LinearLayout that stands in for a list: setAdapter adds one child per adapter item right away
 * and gives each child the click and long-click listeners stored earlier.
 */
package galmevel.custom.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 作为listview使用
 */
public class ListLayout extends LinearLayout {

    private OnClickListener clickListener = null;
    private OnLongClickListener longClickListener = null;
    private CommentAdapter adapter;

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listeners must be set before this call, because each row gets the listener values held at
     * that moment. Rows are inserted at indices 0 to n-1 ahead of any existing children rather
     * than replacing them.
     */
    public final void setAdapter(CommentAdapter ad) {
        this.adapter = ad;
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            View view = adapter.getView(i, null, null);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
            addView(view, i);
        }
    }

    /**
     * Does not set a listener on the layout itself. It only stores l for the rows that setAdapter
     * adds later.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public final void setOnItemLongClickListener(OnLongClickListener l) {
        this.longClickListener = l;
    }
}
