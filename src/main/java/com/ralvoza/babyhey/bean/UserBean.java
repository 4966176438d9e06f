/*
 * xUtils annotations map each field to the user table column of the same name, with id as the
 * primary key. Identity fields such as timIdentifier, genSignature, idCode, headImage and gender
 * are read-only here. Counters, dates and profile strings have setters and can be changed on the
 * loaded object.
 */
package com.ralvoza.babyhey.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** The logged-in user (login "user"); the only row of table user. */
@Table(name = "user")
public class UserBean {

    /**
     * With autoGen false, the id comes from the object rather than the database. With no setter,
     * it is 0 unless filled from outside these methods.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    /**
     * timIdentifier is a separate column kept next to the numeric id; nothing here links the two.
     */
    @Column(name = "timIdentifier")
    private String timIdentifier;
    @Column(name = "genSignature")
    private String genSignature;
    @Column(name = "idCode")
    private String idCode;
    @Column(name = "nick")
    private String nick;
    @Column(name = "headImage")
    private String headImage;
    @Column(name = "gender")
    private int gender;
    /**
     * age and grade are ints with setters, so they can be adjusted on the loaded user.
     */
    @Column(name = "age")
    private int age;
    @Column(name = "grade")
    private int grade;
    @Column(name = "endDate")
    private long endDate;
    /**
     * setGoldCoin replaces the value outright, with no bounds or sign check.
     */
    @Column(name = "goldCoin")
    private int goldCoin;
    @Column(name = "photos")
    private int photos;
    @Column(name = "selfSignature")
    private String selfSignature;
    /**
     * The profile strings from here on are free text with setters; weight and height are stored as
     * text, not numbers.
     */
    @Column(name = "language")
    private String language;
    @Column(name = "weight")
    private String weight;
    @Column(name = "height")
    private String height;
    @Column(name = "sex")
    private String sex;
    @Column(name = "emotion")
    private String emotion;
    @Column(name = "education")
    private String education;
    @Column(name = "job")
    private String job;
    @Column(name = "income")
    private String income;
    @Column(name = "city")
    private String city;
    @Column(name = "country")
    private String country;

    public int getId() {
        return id;
    }

    public String getTimIdentifier() {
        return timIdentifier;
    }

    public String getGenSignature() {
        return genSignature;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getNick() {
        return nick;
    }

    /**
     * A setter only changes this object; the user table row changes only when the object is
     * written back to it.
     */
    public void setNick(String nick) {
        this.nick = nick;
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

    /**
     * Like every setter here, this stores its argument unchecked, so zero or negative ages are
     * accepted.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Replaces the stored long as given; any conversion has to happen before the call.
     */
    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(int goldCoin) {
        this.goldCoin = goldCoin;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
