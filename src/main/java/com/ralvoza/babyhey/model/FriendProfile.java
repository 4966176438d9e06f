/*
 * Adapts an IM user profile to ProfileSummary for friend lists, with a selection flag held only on
 * this wrapper. The display name falls back from remark to nickname to identifier. The group name
 * falls back to a default string resource when the friend belongs to no group.
 */
package com.ralvoza.babyhey.model;

import android.content.Context;

import com.tencent.TIMUserProfile;
import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.R;

import java.util.List;

/**
 * 好友
 */

public class FriendProfile implements ProfileSummary {

    private TIMUserProfile profile;
    private boolean isSelected;

    public FriendProfile(TIMUserProfile timUserProfile) {
        profile = timUserProfile;
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.head_other;
    }

    @Override
    public String getAvatarUrl() {

        return null;
    }

    @Override
    public String getName() {

        // Empty strings count as unset. For example, remark "" and nickname "" fall through to the
        // identifier, while remark "" and nickname "Amy" give "Amy".
        if (!profile.getRemark().equals("")) {
            return profile.getRemark();
        } else if (!profile.getNickName().equals("")) {
            return profile.getNickName();
        }
        return profile.getIdentifier();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    /**
     * get the remark from SDK
     *
     * @return
     */

    public String getRemark() {
        return profile.getRemark();
    }

    /**
     * get the group name from SDK
     *
     * @return
     */

    public String getGroupName() {

        List<String> groupNameList = profile.getFriendGroups();
        if (groupNameList.size() == 0) {
            return App.getContext().getString(R.string.default_group_name);
        }
        // When the friend is in several groups, only the first listed group is reported.
        return groupNameList.get(0);
    }
}
