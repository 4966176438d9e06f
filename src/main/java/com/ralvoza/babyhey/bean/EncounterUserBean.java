/*
 * Read-only user profile card: identifiers, display strings and small integer attributes behind
 * getters, with no setters, so every value is fixed once the object is filled.
 */
package com.ralvoza.babyhey.bean;

public class EncounterUserBean {

    private int id;
    private String timIdentifier;
    private String nick;
    private String headImage;
    private String country;
    private String selfSignature;
    private int age;
    /**
     * isOnline and gender are plain ints; nothing here restricts their range.
     */
    private int isOnline;
    private int gender;
    private int grade;

    public int getId() {
        return id;
    }

    public String getTimIdentifier() {
        return timIdentifier;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getCountry() {
        return country;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public int getAge() {
        return age;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getGender() {
        return gender;
    }

    public int getGrade() {
        return grade;
    }
}
