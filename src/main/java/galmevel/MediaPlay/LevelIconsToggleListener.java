/*
 * Opens and closes the row of three stream quality icons under the ID_DMLBG button. The open or
 * closed state lives in the controller's levelIconsClosed field, so one listener serves both
 * directions, and any other view it is attached to always closes the row. Each branch gives the
 * button a matching drawable: dmlbg while open, dmlbg_ while closed.
 */
package galmevel.MediaPlay;

import android.util.Log;
import android.view.View;

import galmevel.player.society.R;

/** 清晰度选项显示切换处理器 */
class LevelIconsToggleListener implements View.OnClickListener {
    /**
     * levelIconsClosed true means the three quality icons are closed and the next click opens them.
     */
    final ChannelVideoController controller;

    LevelIconsToggleListener(ChannelVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        Log.i("ChannelVideoController", "dmlbglistener is true");
        // The icons open only for a click on ID_DMLBG while closed. Any other view, or a second
        // click, closes them.
        if (v.getId() == R.id.ID_DMLBG && controller.levelIconsClosed) {
            Log.i("ChannelVideoController", "dmlbglistener is truee");
            controller.streamDmlIcon.setBackgroundResource(R.drawable.dmlbg);
            controller.streamChaoqingIcon.setVisibility(View.VISIBLE);
            controller.streamGaoqingIcon.setVisibility(View.VISIBLE);
            controller.streamBiaoqingIcon.setVisibility(View.VISIBLE);
            // Cleared so the next click closes the options.
            controller.levelIconsClosed = false;
        } else {
            controller.streamDmlIcon.setBackgroundResource(R.drawable.dmlbg_);
            // INVISIBLE keeps the icons' space in the layout, so the surrounding views do not
            // shift when the row reopens.
            controller.streamChaoqingIcon.setVisibility(View.INVISIBLE);
            controller.streamGaoqingIcon.setVisibility(View.INVISIBLE);
            controller.streamBiaoqingIcon.setVisibility(View.INVISIBLE);
            controller.levelIconsClosed = true;
        }
    }

}
