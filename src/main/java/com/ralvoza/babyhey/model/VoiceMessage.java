package com.ralvoza.babyhey.model;

import android.content.Context;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 语音消息：气泡中只显示摘要文字
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        TextMessage.showText(this, viewHolder, context);
    }

    @Override
    public String getSummary() {
        return App.getContext().getString(R.string.chat_summary_voice);
    }

    @Override
    public void save() {
    }
}
