/*
 * One-to-one conversation row over a TIMConversation. The name starts as the peer's identifier
 * until setProfile replaces it. The unread count is read live from the conversation, while the
 * summary and time come from the message stored by setLastMessage, giving an empty string and 0
 * until one is set.
 */
package com.ralvoza.babyhey.model;

import com.ralvoza.babyhey.R;
import com.tencent.TIMConversation;
import com.tencent.TIMUserProfile;

/**
 * 单聊会话：名称取对方资料（备注、昵称），否则为对方的标识
 */
public class NomalConversation extends Conversation {

    private TIMConversation conversation;
    private Message lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        identify = conversation.getPeer();
        name = identify;
    }

    public void setProfile(TIMUserProfile profile) {
        name = new FriendProfile(profile).getName();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int getAvatar() {
        return R.drawable.head_other;
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }
}
