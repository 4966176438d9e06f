/*
 * Voice message drawn through TextMessage's bubble code; the bubble and the conversation summary
 * show a fixed string resource, not the audio.
 */
package com.ralvoza.babyhey.model;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.tencent.TIMMessage;

/**
 * 语音消息：气泡中只显示摘要文字
 */
public class VoiceMessage extends TextMessage {

    public VoiceMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return App.getContext().getString(R.string.chat_summary_voice);
    }
}
