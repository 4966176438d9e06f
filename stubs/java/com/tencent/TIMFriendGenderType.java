// Stand-in for the Tencent IM SDK enum TIMFriendGenderType.
package com.tencent;

public enum TIMFriendGenderType {
    Unknow, Male, Female
}
