/*
 * Read-only summary of a user: identity and display fields, a double distance, a long timestamp
 * and an int online flag. With no setters, the values are fixed once the object is filled.
 */
package com.ralvoza.babyhey.bean;

public class RecommendUserBean {

    private int id;
    private String nick;
    private String headImage;
    /**
     * smallUrl is a second image string beside headImage; the two are independent.
     */
    private String smallUrl;
    private String country;
    private int age;
    private int grade;
    private int gender;
    private double distance;
    private long timestamp;
    private int isOnline;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getCountry() {
        return country;
    }

    public int getAge() {
        return age;
    }

    public int getGrade() {
        return grade;
    }

    public int getGender() {
        return gender;
    }

    public double getDistance() {
        return distance;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIsOnline() {
        return isOnline;
    }
}
