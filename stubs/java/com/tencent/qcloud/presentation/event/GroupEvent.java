// Stand-in for the IM SDK demo's presentation GroupEvent (group changes pushed by the IM server).
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class GroupEvent extends Observable {
    private static final GroupEvent instance = new GroupEvent();

    public static GroupEvent getInstance() {
        return instance;
    }

    /** The in-process SDK has no groups, so there is nothing to register. */
    public void init() {
    }
}
