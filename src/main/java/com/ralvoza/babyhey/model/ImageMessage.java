package com.ralvoza.babyhey.model;

import android.content.Context;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 图片消息：气泡中只显示摘要文字
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        TextMessage.showText(this, viewHolder, context);
    }

    @Override
    public String getSummary() {
        return App.getContext().getString(R.string.chat_summary_image);
    }

    @Override
    public void save() {
    }
}
