package galmevel.MediaPlay;

import android.graphics.Bitmap;

import galmevel.model.ImageListInfo;

/** 获取图片结果 */
class BitmapResultRunnable implements Runnable {
    /**
     * Applies a fetched bitmap to sharePanel. A false result from setShareImage hides the view;
     * true shows the slider.
     */
    final ChannelVideoController controller;
    private final Bitmap bitmap;
    private final ImageListInfo info;

    BitmapResultRunnable(ChannelVideoController controller, Bitmap bitmap, ImageListInfo info) {
        this.controller = controller;
        this.bitmap = bitmap;
        this.info = info;
    }

    @Override
    public final void run() {
        boolean hasImage = controller.sharePanel.setShareImage(bitmap, info);

        if (!hasImage) {
            controller.sharePanel.hide();
        } else {
            controller.sharePanel.showSlider();
        }
    }
}
