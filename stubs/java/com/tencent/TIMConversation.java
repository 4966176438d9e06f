// Stand-in for the Tencent IM SDK TIMConversation: the messages exchanged with one peer, kept in memory.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>(); // oldest first

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Stores the message as sent by the logged-in user, then reports it sent and tells the message listeners. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        msg.conversation = this;
        msg.self = true;
        if (manager.getLoginUser() == null) {
            msg.status = TIMMessageStatus.SendFail;
            manager.post(() -> callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        msg.sender = manager.getLoginUser();
        msg.read = true;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = TIMMessageStatus.Sending;
        messages.add(msg);
        manager.post(() -> {
            msg.status = TIMMessageStatus.SendSucc;
            callback.onSuccess(msg);
            manager.notifyNewMessage(msg);
        });
    }

    /** Up to count stored messages older than lastMsg (all when lastMsg is null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
        final List<TIMMessage> result = new ArrayList<>();
        int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(messages.get(i));
        }
        TIMManager.getInstance().post(() -> callback.onSuccess(result));
    }

    public long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : messages) {
            if (!m.read) n++;
        }
        return n;
    }

    public void setReadMessage() {
        for (TIMMessage m : messages) {
            m.read = true;
        }
    }

    long lastTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp;
    }
}
