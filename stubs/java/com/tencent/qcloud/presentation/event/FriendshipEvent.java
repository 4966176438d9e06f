// Stand-in for the IM SDK demo's presentation FriendshipEvent (friend-list changes pushed by the IM server).
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class FriendshipEvent extends Observable {
    private static final FriendshipEvent instance = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return instance;
    }

    /** The in-process SDK has no server that pushes friend-list changes, so there is nothing to register. */
    public void init() {
    }
}
