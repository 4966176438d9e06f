// Stand-in for the Tencent IM SDK TIMUserProfile (profile of one account, kept in memory).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMUserProfile {
    private final String identifier;
    String nickName = "", remark = "";
    String faceUrl; // null until set: ConversationAdapter hands it to Picasso, which refuses an empty path
    TIMFriendGenderType gender = TIMFriendGenderType.Unknow;
    long birthday;
    TIMFriendAllowType allowType;
    private final List<String> friendGroups = new ArrayList<>();

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public TIMFriendGenderType getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }
}
