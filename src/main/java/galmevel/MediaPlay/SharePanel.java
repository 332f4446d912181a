/*
 * Builds and drives the share panel. A root layout holds an image slider, a loading row with a
 * progress bar, a back button and an inflated text-entry block limited to 80 characters. The
 * constructor wires listener objects that hold this panel and read or write its package fields;
 * OkClickListener fills shareText and imageList, then calls submit. Callers set images with
 * setShareImage and suffixes with setAppendText before submit runs, since submit reads them.
 * submit shares text with image urls through ShareUploadTask when loading, an image list and
 * images are all present; otherwise it starts plain text shares for whichever session is logged
 * in.
 */
package galmevel.MediaPlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.model.ImageListInfo;
import galmevel.player.society.R;
import galmevel.util.QqSession;
import galmevel.util.QqShareTask;
import galmevel.util.SignShareTask;
import galmevel.util.UserUtils;
import galmevel.util.WeiboSession;
import galmevel.viewController.BaseController;

import org.json.JSONArray;

public final class SharePanel extends BaseController {

	/**
	 * Static, so each new panel overwrites it, and the listeners read it through the class.
	 */
	static EditText inputField;
	private Button backButton;
	/**
	 * Copy of shareText that receives qqSuffix, while shareText receives weiboSuffix.
	 */
	String shareTextOther;
	private boolean isLoading;
	/**
	 * Current input length, written by CounterTextWatcher and shown in countText.
	 */
	int textLength = 0;
	/**
	 * Set by a successful setShareImage and cleared by show; submit sends images only while it is
	 * true.
	 */
	private boolean hasImage = false;
	private LinearLayout loadingView;
	private RelativeLayout rootLayout;
	private LinearLayout shareLayout;
	/**
	 * Static flag set by onShareCodeChanged; while it is true, show clears the input and sets the
	 * default hint.
	 */
	private static boolean rememberDefaultText = true;
	TextView countText;
	String shareText;
	Context context;
	JSONArray imageList;
	ImageListInfo shareInfo;
	Slider slider;
	private ProgressBar progressBar;
	Handler handler;
	ShareCallback callback;
	int maxImageCount;
	private String weiboSuffix;
	private String qqSuffix;

	/**
	 * maxImageCount is the number of images shared in one window.
	 */
	public SharePanel(Context context, boolean loading, int maxImageCount,
			Handler handler) {
		this.handler = handler;
		this.maxImageCount = maxImageCount;
		this.context = context;
		rootLayout = new RelativeLayout(context);
		slider = new Slider(context);
		slider.setVisibility(View.GONE);
		slider.setListener(new SliderListener(this));
		android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Converts 54 dp to pixels for the screen density.
		layoutparams.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 54F,
				context.getResources().getDisplayMetrics());
		rootLayout.addView(slider, layoutparams);
		loadingView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.share_ctl_coord, null);
		progressBar = (ProgressBar) loadingView
				.findViewById(R.id.share_ctl_coord_progress_bar);
		android.widget.RelativeLayout.LayoutParams loadingParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 20 margin is pixels, not dp.
		loadingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		loadingParams.topMargin = 20;
		rootLayout.addView(loadingView, loadingParams);
		backButton = new Button(context);
		backButton.setId(2);
		backButton.setBackgroundResource(R.drawable.bt_fav_edit);
		backButton.setTextColor(Color.WHITE);
		// Gravity 17 is center: horizontal 1 plus vertical 16.
		backButton.setGravity(17);
		backButton.setText(R.string.back);
		backButton.setPadding(5, 5, 5, 5);
		// The back button's listener calls the callback or hides the panel, and submits nothing.
		backButton.setOnClickListener(new SubmitClickListener(this));
		android.widget.RelativeLayout.LayoutParams backParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rootLayout.addView(backButton, backParams);
		shareLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.share_update, null);
		countText = (TextView) shareLayout.findViewById(R.id.Max_length);
		inputField = (EditText) shareLayout.findViewById(R.id.share_edit);
		// The filter caps input at 80 characters, the same 80 that CounterTextWatcher shows.
		inputField.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(80) });
		inputField.addTextChangedListener(new CounterTextWatcher(this));
		Button button = (Button) shareLayout.findViewById(R.id.ok);
		button.setOnClickListener(new OkClickListener(this));
		// The text block is 450 by 100 dp, converted to pixels.
		android.widget.RelativeLayout.LayoutParams shareParams = new android.widget.RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						450F,
						context.getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						100F, context.getResources()
								.getDisplayMetrics()));
		shareParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		shareParams.addRule(RelativeLayout.BELOW, R.id.share_clt_coord);
		rootLayout.addView(shareLayout, shareParams);
		// Applies the initial visibility; the slider stays hidden in both cases until showSlider
		// reveals it.
		setLoading(loading);
	}

	public final void setLoading(boolean loading) {
		this.isLoading = loading;
		if (this.isLoading) {
			slider.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			slider.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public final void setAppendText(String weiboSuffix, String qqSuffix) {
		this.weiboSuffix = weiboSuffix;
		this.qqSuffix = qqSuffix;
	}

	public final View getView() {
		return rootLayout;
	}

	public final void setCallback(ShareCallback sharecallback) {
		callback = sharecallback;
	}

	/**
	 * Returns true when both arguments are null, which clears shareInfo, or when both are present
	 * with a non-null image array. Any other mix returns false and changes nothing; for example, a
	 * bitmap with a null imagelistinfo gives false.
	 */
	public final boolean setShareImage(Bitmap bitmap, ImageListInfo imagelistinfo) {
		boolean flag;
		if (imagelistinfo == null && bitmap == null) {
			shareInfo = null;
			flag = true;
		} else if (imagelistinfo == null || imagelistinfo.images == null
				|| bitmap == null) {
			flag = false;
		} else {
			hasImage = true;
			shareInfo = imagelistinfo;
			ImageView imageview = (ImageView) loadingView
					.findViewById(R.id.share_ctl_coord_right);
			// Measured width is 0 if the view has not been measured yet.
			if (imageview != null)
				slider.setOffset(imageview.getMeasuredWidth());
			slider.setup(bitmap, shareInfo.imageLen,
					maxImageCount);
			flag = true;
		}
		return flag;
	}

	/**
	 * Clears hasImage, so setShareImage must be called after show for submit to send images. The
	 * input is reset only while rememberDefaultText is true; otherwise the earlier text stays and
	 * the cursor moves to its end.
	 */
	public final void show() {
		hasImage = false;
		rootLayout.setVisibility(View.VISIBLE);
		shareLayout.setVisibility(View.VISIBLE);
		if (rememberDefaultText) {
			inputField.setText("");
			inputField
					.setHint(context.getString(R.string.sharedefaultText));
		}
		inputField
				.setSelection(inputField.getEditableText().length());
	}

	/**
	 * Code 200 turns on the input reset in show and 201 turns it off; any other code leaves the
	 * flag unchanged.
	 */
	public static void onShareCodeChanged(int code) {
		if (code == 200) {
			rememberDefaultText = true;
		} else if (code == 201) {
			rememberDefaultText = false;
		}
	}

	/**
	 * While loading, resets the slider and progress bar to their loading state before the whole
	 * panel is hidden.
	 */
	public final void hide() {
		if (isLoading) {
			slider.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		rootLayout.setVisibility(View.GONE);
	}

	/**
	 * Reveals the slider, replacing the progress bar, only while loading and while the panel is
	 * visible.
	 */
	public final void showSlider() {
		if (isLoading && rootLayout.getVisibility() == View.VISIBLE) {
			slider.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Always returns true. Suffixes are appended after a space, and String.valueOf turns a null
	 * text into "null". Each call appends again to the stored texts.
	 */
	public final boolean submit() {
		if (weiboSuffix != null)
			shareText = (new StringBuilder(String.valueOf(shareText)))
					.append(" ").append(weiboSuffix).toString();
		if (qqSuffix != null)
			shareTextOther = (new StringBuilder(String.valueOf(shareTextOther)))
					.append(" ").append(qqSuffix).toString();
		// The image share needs all three: loading mode, a non-null image list from
		// OkClickListener and hasImage from setShareImage.
		if (isLoading && imageList != null && hasImage) {
			(new Thread(new ShareUploadTask(this, shareText, shareTextOther,
					imageList))).start();
		} else {
			// Each logged-in service gets its own thread; if neither is logged in, nothing is
			// sent.
			if (WeiboSession.isLoggedIn())
				(new Thread(new SignShareTask(context, shareText, null, null,
						false, 0, handler))).start();
			if (QqSession.isLoggedIn())
				(new Thread(new QqShareTask(context, shareTextOther, false,
						null, null, 0, handler))).start();
		}
		return true;
	}

}
