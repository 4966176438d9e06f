/*
 * Bundles two counters and a text with a list of FreshCommentBean and a list of UserBean; the
 * getters return the stored lists themselves, which are null when unset.
 */
package com.ralvoza.babyhey.bean;

import java.util.List;

public class FreshDetailBean {

    private int comment;
    private String words;
    private int zan;
    private List<FreshCommentBean> commentVoList;
    private List<UserBean> userList;

    public int getComment() {
        return comment;
    }

    public String getWords() {
        return words;
    }

    public int getZan() {
        return zan;
    }

    public List<FreshCommentBean> getCommentVoList() {
        return commentVoList;
    }

    public List<UserBean> getUserList() {
        return userList;
    }
}
