// Stand-in for the Tencent IM SDK enum TIMConversationType.
package com.tencent;

public enum TIMConversationType {
    C2C, Group
}
