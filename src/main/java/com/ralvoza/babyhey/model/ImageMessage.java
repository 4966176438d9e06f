/*
 * Image message drawn through TextMessage's bubble code, which shows only this fixed string
 * resource in place of the image.
 */
package com.ralvoza.babyhey.model;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.tencent.TIMMessage;

/**
 * 图片消息：气泡中只显示摘要文字
 */
public class ImageMessage extends TextMessage {

    public ImageMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return App.getContext().getString(R.string.chat_summary_image);
    }
}
