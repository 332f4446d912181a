package galmevel.MediaPlay;

import galmevel.model.ChannelInfo;

/** 频道选择事件 */
public interface ItemSelectListener {
    /**
     * 频道被选中
     *
     * @param item 频道信息
     */
    void onItemSelected(ChannelInfo item);
}
