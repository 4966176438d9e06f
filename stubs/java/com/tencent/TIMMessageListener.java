// Stand-in for the Tencent IM SDK TIMMessageListener: told of every new message the SDK handles.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
