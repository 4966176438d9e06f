/*
 * One comment on a post: commenter profile fields, the text and a long timestamp, all read-only
 * through getters, so a comment cannot be altered through this class.
 */
package com.ralvoza.babyhey.bean;

public class FreshCommentBean {

    private String nick;
    private String headUrl;
    private String content;
    private String country;
    private int gender;
    private int age;
    private long timestamp;

    public String getNick() {
        return nick;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getContent() {
        return content;
    }

    public String getCountry() {
        return country;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
