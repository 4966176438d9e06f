/*
 * Text chat message around a TIMMessage, either wrapped from an existing one or built from a
 * string. getSummary gives the text both for the bubble and for NomalConversation's last-message
 * summary, so the image, video and voice subclasses only change getSummary.
 */
package com.ralvoza.babyhey.model;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvoza.babyhey.R;
import com.ralvoza.babyhey.adapters.ChatAdapter;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(String text) {
        // Builds an outgoing message holding a single text element with the given string.
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    /** Puts the message's summary into its bubble as text; the image, voice and video messages show theirs so. */
    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.text_black));
        textView.setText(getSummary());
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(textView);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        StringBuilder text = new StringBuilder();
        // Only text elements count: the elements "Hi", an image and " there" give "Hi there"; a
        // message with no text element gives an empty string.
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                text.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return text.toString();
    }

    @Override
    public void save() {
    }
}
