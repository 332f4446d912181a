/*
 * Builds a one-row loading indicator in code: an indeterminate spinner next to a single-line
 * label, both centred vertically. The label is pinned to the right edge and the spinner is placed
 * directly to its left. The label starts as the loading_data string and setText replaces it.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.player.society.R;

final class LoadingView extends RelativeLayout {
	private ProgressBar progressBar;
	private TextView textView;
	final LoadingController controller;

	public LoadingView(LoadingController parent,
			Context context) {
		super(context);
		controller = parent;

		// Create the label text view
		textView = new TextView(context);
		// The spinner's LEFT_OF rule refers to this id, so changing one means changing the other.
		textView.setId(1);
		textView.setTextSize(18);
		textView.setPadding(8, 0, 8, 0);
		textView.setText(context.getString(R.string.loading_data));
		textView.setSingleLine();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		// Add the text view to our layout
		addView(textView, params);

		// Create the progress bar
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the spinner against the view with id 1, the label, which sits at the right edge.
		secondParams.addRule(LEFT_OF, 1);
		secondParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

		// Add the progress bar to our layout
		addView(progressBar, secondParams);
	}

	public final void setText(String text) {
		textView.setText(text);
	}
}
