/*
 * Builds a full-size loading overlay inside a given RelativeLayout, with a LoadingView in the
 * bottom-right corner and a hidden back button in the top-left. The background is chosen in this
 * order: the current channel's loading image from storage, then a file whose path is saved in
 * preferences under "adsvIconLocalPath", then the cache_view drawable. setState drives the back
 * button: state 1 hides it, and showBackButton shows it only while state is 2.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import galmevel.model.ChannelInfo;
import galmevel.player.society.GalmevelApplication;
import galmevel.player.society.MainActivity;
import galmevel.player.society.R;
import galmevel.util.ImageFileUtils;

public class LoadingController extends RelativeLayout {
	private LoadingView adView;
	private Button backButton;
	public ChannelInfo channel;
	private Context context;
	/**
	 * Starts at 1, so the back button stays hidden until setState picks another state.
	 */
	private int state = 1;

	/**
	 * The layout-inflation constructor creates no children, so adView and backButton exist only
	 * when the other constructor is used.
	 */
	public LoadingController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LoadingController(Context context, RelativeLayout rl) {
		super(context);
		this.context = context;
		rl.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// channel is still null here, so only the saved preference image or the placeholder can
		// apply.
		loadBackground();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(ALIGN_PARENT_RIGHT);
		adView = new LoadingView(this, this.context);
		addView(adView, lp);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.topMargin = 5;

		backButton = new Button(this.context);
		backButton.setText(this.context.getString(R.string.back));
		backButton.setBackgroundResource(R.drawable.bt_fav_edit);
		backButton.setTextColor(Color.WHITE);
		backButton.setPadding(5, 5, 5, 5);
		backButton.setTextSize(15f);
		backButton.setVisibility(GONE);
		addView(backButton, lp);
	}

	public final void setChannel(ChannelInfo channel) {
		this.channel = channel;
		Drawable loadingImage = null;
		// The channel image is tried only with external storage mounted and a known data dir. If
		// it yields nothing, the ad image or the placeholder is shown, not the last channel's.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& GalmevelApplication.dataDir != null
				&& this.channel != null) {
			loadingImage = ImageFileUtils.loadLoadingImage(this.channel.id);
		}
		if (loadingImage != null) {
			setBackgroundDrawable(loadingImage);
		} else {
			loadBackground();
		}
	}

	public final void setState(int state) {
		this.state = state;
		if (this.state == 1) {
			hideBackButton();
		} else {
			showBackButton();
		}
	}

	public final void setBackListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	private void hideBackButton() {
		backButton.setVisibility(GONE);
	}

	public final void showBackButton() {
		if (state == 2) {
			backButton.setVisibility(VISIBLE);
		}
	}

	public final void hide() {
		setVisibility(GONE);
		// After hide, show() does not bring the back button back; that needs setState or
		// showBackButton.
		hideBackButton();
	}

	public final void show() {
		setVisibility(VISIBLE);
	}

	public final void setAdText(String text) {
		adView.setText(text);
	}

	public final void loadBackground() {
		String backgroundPath = context.getSharedPreferences(
				MainActivity.packageName, 0).getString("adsvIconLocalPath",
				null);
		// Without a saved path the channel image is not tried at all, and the placeholder is used.
		if (backgroundPath != null) {
			Drawable backgroundImage = null;
			synchronized (this) {
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							&& GalmevelApplication.dataDir != null
							&& channel != null)
						backgroundImage = ImageFileUtils
								.loadLoadingImage(channel.id);
					if (backgroundImage == null) {
						backgroundImage = ImageFileUtils.loadFileDrawable(
								context, backgroundPath);
					}
				} catch (Exception e) {
					// the background is still applied below
				} finally {
					// Because this runs in finally, a background is always set. A channel image
					// wins over the saved file, and if both give null, or a loader throws first,
					// cache_view is used.
					if (backgroundImage != null)
						setBackgroundDrawable(backgroundImage);
					else
						setBackgroundResource(R.drawable.cache_view);
				}
			}

		} else {

			setBackgroundResource(R.drawable.cache_view);
		}
	}

}
