package galmevel.MediaPlay;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/** 播放控制模块 */
final class PlayerControlPanel extends PlayerControlBase {
    final ChannelVideoController controller;

    /**
     * @param controller 所属播放控制器
     * @param mode 播放模式 (PlayerController.getModeFor)
     */
    public PlayerControlPanel(ChannelVideoController controller, int mode) {
        // The base constructor runs before controller is assigned, so anything it calls sees
        // controller as null.
        super(mode);
        this.controller = controller;
        // Runs after controller is set, so initLayout can use it.
        initLayout();
    }

    /**
     * 设置控制栏视图
     *
     * @param view 视图
     */
    public final void setControlView(View view) {
        controlView = view;
    }

    /**
     * 设置标题显示控件并刷新标题
     *
     * @param label 标题
     */
    public final void setTitleView(TextView label) {
        // The title refreshes at once; setSubtitleView does no refresh.
        titleView = label;
        refreshTitle();
    }

    /**
     * 设置子标题显示控件
     *
     * @param label 子标题
     */
    public final void setSubtitleView(TextView label) {
        subtitleView = label;
    }

    /**
     * 设置进度条并刷新
     *
     * @param bar 进度条
     */
    public final void setSeekBar(SeekBar bar) {
        // The bar is refreshed as soon as it is set.
        seekBar = bar;
        refreshSeekBar();
    }

}
