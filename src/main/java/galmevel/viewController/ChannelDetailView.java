/*
 * Builds a channel detail view from a layout that holds the channel's name and two buttons. The
 * favorite button adds a copy of the shown channel through ChannelAdapter and reports success or
 * failure in a dialog. The play button sends message 112 to the handler given at construction.
 * setChannel must run before a favorite tap, since onClick reads the stored channel.
 */
package galmevel.viewController;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.model.ChannelInfo;
import galmevel.player.society.R;
import galmevel.util.ChannelAdapter;
import galmevel.util.UserUtils;

public final class ChannelDetailView implements View.OnClickListener {

	private Context context;
	private Handler handler;
	private RelativeLayout rootView;

	private TextView nameText;
	private Button favButton;
	private Button playButton;

	private ChannelInfo channel;

	public ChannelDetailView(Context context, Handler mHandler) {
		this.context = context;
		this.handler = mHandler;
		rootView = (RelativeLayout) View.inflate(context,
				R.layout.view_channeldetail, null);
		nameText = (TextView) rootView.findViewById(R.id.channel_name);
		favButton = (Button) rootView.findViewById(R.id.weibo_fav);
		playButton = (Button) rootView.findViewById(R.id.weibo_play);

		favButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
	}

	public final void setChannel(ChannelInfo channelInfo) {
		if (channelInfo != null) {
			// A urlStates of "0" shows the favorite button and hides play. Other values leave both
			// buttons as they were.
			if (channelInfo.urlStates != null && channelInfo.urlStates.equals("0")) {
				if ((channelInfo.urlStates != null) && (0 < channelInfo.urlStates.length())) {
					this.favButton.setVisibility(View.VISIBLE);
					this.playButton.setVisibility(View.GONE);
				}
			}

			// The name is rewritten only when the channel id changes.
			if (this.channel == null || channelInfo == null
					|| this.channel.id != channelInfo.id) {
				this.channel = channelInfo;
				this.nameText.setText(this.channel.name);
			}
		}

	}

	public final View getView() {
		return rootView;

	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.weibo_fav:
			// A new ChannelInfo filled by copyFrom is added, not the instance this view holds.
			ChannelInfo favChannelInfo = new ChannelInfo();
			favChannelInfo.copyFrom(channel);
			String text = ChannelAdapter.addFavorite(favChannelInfo) ? context
					.getString(R.string.addfav_success) : context
					.getString(R.string.addfav_fail);
			UserUtils.showMessageDialog(context, text);
			break;

		case R.id.weibo_play:
			handler.sendEmptyMessage(112);
			break;
		}
	}

}
