// Stand-in for the Tencent IM SDK enum TIMFriendStatus (outcome of one friend request).
package com.tencent;

public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC
}
