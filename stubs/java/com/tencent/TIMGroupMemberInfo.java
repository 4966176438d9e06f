// Stand-in for the Tencent IM SDK TIMGroupMemberInfo (a group member; the stand-in has no groups).
package com.tencent;

public class TIMGroupMemberInfo {
    private String nameCard = "";

    public String getNameCard() {
        return nameCard;
    }
}
