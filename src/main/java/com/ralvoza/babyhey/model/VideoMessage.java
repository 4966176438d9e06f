/*
 * Video message drawn through TextMessage's bubble code; getSummary returns a fixed string
 * resource, so the bubble shows that text instead of a video.
 */
package com.ralvoza.babyhey.model;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;
import com.tencent.TIMMessage;

/**
 * 视频消息：气泡中只显示摘要文字
 */
public class VideoMessage extends TextMessage {

    public VideoMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return App.getContext().getString(R.string.chat_summary_video);
    }
}
