/*
 * Serializable post summary: author details, a timestamp, text, photo URLs and three counters.
 * Only zan and isZan have setters, so they are the two values that can be updated on an existing
 * object.
 */
package com.ralvoza.babyhey.bean;

import java.io.Serializable;

public class FreshBean implements Serializable {

    private int id;
    private int userId;
    private String nick;
    private String headUrl;
    private int grade;
    private int gender;
    private int age;
    private String country;
    private long timestamp;
    private String words;
    private int zan;
    private int isZan;
    private int comment;
    /**
     * getPhotoList returns the stored array itself, so changes to its elements show up in this
     * object; it is null when unset.
     */
    private String[] photoList;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getGrade() {
        return grade;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getWords() {
        return words;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getIsZan() {
        return isZan;
    }

    public void setIsZan(int isZan) {
        this.isZan = isZan;
    }

    public int getComment() {
        return comment;
    }

    public String[] getPhotoList() {
        return photoList;
    }
}
