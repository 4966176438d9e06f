/*
 * Read-only visit entry: its own id plus a separate visitorId, display fields, a double distance
 * and a long timestamp, with no setters.
 */
package com.ralvoza.babyhey.bean;

public class VisitorBean {

    private int id;
    /**
     * visitorId is distinct from id; the class does not tie the two together.
     */
    private int visitorId;
    private String nick;
    private String headImage;
    private String country;
    private int age;
    private int grade;
    private int gender;
    private double distance;
    private long timestamp;

    public int getId() {
        return id;
    }

    public int getVisitorId() {
        return visitorId;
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
}
