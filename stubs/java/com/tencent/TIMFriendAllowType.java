// Stand-in for the Tencent IM SDK enum TIMFriendAllowType (who may add the user as a friend).
package com.tencent;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY
}
