/*
 * Supplies the login list rows: one row per checkedStates entry, each showing the logo at the same
 * index in logoIcons. Items are null and ids are 0, so clicks are identified by position.
 */
package galmevel.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import galmevel.player.society.R;

 @SuppressWarnings("ucd")
 final class LoginListAdapter extends BaseAdapter {
    final CustomDialog dialog;

     LoginListAdapter(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final int getCount() {
        // Two rows, from the two entries of checkedStates.
        return CustomDialog.checkedStates.length;
    }

    @Override
    public final Object getItem(int position) {

        // Callers of getItemAtPosition on the list receive null for every row.
        return null;
    }

    @Override
    public final long getItemId(int position) {

        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Inflates only when the list offers no recycled row to reuse.
            view = View.inflate(dialog.getContext(), R.layout.item_weibologinlist, null);
        } else {
            view = convertView;
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.image_loginlistitem);
        // position must be below logoIcons.length.
        imageView.setBackgroundResource(CustomDialog.logoIcons[position]);

        return view;
    }

}
