// Stand-in for the Tencent IM SDK TIMAddFriendRequest (one friend request).
package com.tencent;

public class TIMAddFriendRequest {
    String identifier, addrSource, addWording;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setAddrSource(String addrSource) {
        this.addrSource = addrSource;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }
}
