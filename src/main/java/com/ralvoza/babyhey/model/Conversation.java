/*
 * Base for one row of the conversation list; subclasses set identify and name and supply the
 * avatar, the last message summary and time, and the unread count.
 */
package com.ralvoza.babyhey.model;

/**
 * 会话列表中的一行（ConversationAdapter）
 */
public abstract class Conversation {

    protected String identify;
    protected String name;

    public String getIdentify() {
        return identify;
    }

    public String getName() {
        return name;
    }

    public abstract int getAvatar();

    public abstract String getLastMessageSummary();

    /** Seconds, 0 when there is no message. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();
}
