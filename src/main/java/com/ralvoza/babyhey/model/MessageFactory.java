/*
 * Chooses the Message subclass for an incoming TIMMessage from the type of its first element. Face
 * and Text share TextMessage. Unrecognized element types and a null message both give null, so
 * callers need to handle a null result.
 */
package com.ralvoza.babyhey.model;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

/**
 * 生产消息的工厂。
 *
 */

public class MessageFactory {

    private MessageFactory(){

    }

    /**
     * 获取消息显示对象
     * @param message 消息
     * @return 消息显示对象
     */
    public static Message getMessage(TIMMessage message){
        Message mMessage = null;
        if (message != null) {
            // Later elements do not affect which subclass is chosen.
            TIMElem elem = message.getElement(0);
            switch (elem.getType()) {
                case Face:
                case Text:
                    mMessage = new TextMessage(message);
                    break;
                case Image:
                    mMessage = new ImageMessage(message);
                    break;
                case Sound:
                    mMessage = new VoiceMessage(message);
                    break;
                case Video:
                    mMessage = new VideoMessage(message);
                    break;
                case Custom:
                    mMessage = new CustomMessage(message);
                    break;
                default:
                    break;
            }
        }
        return mMessage;
    }
}
