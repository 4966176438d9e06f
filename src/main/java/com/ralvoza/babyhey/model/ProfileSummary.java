package com.ralvoza.babyhey.model;

import android.content.Context;

/**
 * 消息模型摘要，显示在列表中
 *
 */
public interface ProfileSummary {
    /**
     * 获取头像资源
     *
     * @return 返回头像资源
     */
    int getAvatarRes();

    /**
     * 获取头像url
     *
     * @return 头像url
     */
    String getAvatarUrl();

    /**
     * 获取姓名或群名
     *
     * @return 姓名或群名
     */
    String getName();

    /**
     * 获取签名或群简介
     *
     * @return 签名或群简介
     */
    String getDescription();

    /**
     * 点击跳转
     */
    void onClick(Context context);

    /**
     * 标识符
     */
    String getIdentify();
}
