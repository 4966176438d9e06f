/*
 * Read-only profile of one user: identity fields, display and descriptive strings, a few integer
 * attributes and a list of PhotoList entries holding photo URLs. isCollect is the only field with
 * a setter, so it is the one value that can be changed on a loaded object.
 */
package com.ralvoza.babyhey.bean;

import java.util.List;

public class NameCardBean {

    private int id;
    private String timIdentifier;
    private String idCode;
    private String nick;
    /**
     * faceUrl and headImage are two independent image strings; this class keeps both and neither
     * stands in for the other.
     */
    private String faceUrl;
    private String headImage;
    private int gender;
    private int age;
    private int grade;
    private String language;
    /**
     * weight and height are Strings, so no unit or number format is enforced here.
     */
    private String weight;
    private String height;
    private String sex;
    private String selfSignature;
    private String emotion;
    private String country;
    private String city;
    private String education;
    private String job;
    private String income;
    private int isCollect;
    /**
     * getPhotoList returns this list itself, not a copy, and it is null when unset.
     */
    private List<PhotoList> photoList;

    public int getId() {
        return id;
    }

    public String getTimIdentifier() {
        return timIdentifier;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getNick() {
        return nick;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getHeadImage() {
        return headImage;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getGrade() {
        return grade;
    }

    public String getLanguage() {
        return language;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getSex() {
        return sex;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public String getEmotion() {
        return emotion;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getEducation() {
        return education;
    }

    public String getJob() {
        return job;
    }

    public String getIncome() {
        return income;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public List<PhotoList> getPhotoList() {
        return photoList;
    }
}
