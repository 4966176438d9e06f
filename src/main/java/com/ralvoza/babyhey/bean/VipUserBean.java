/*
 * Read-only minimal user entry: an int id, a nick and a headImage string.
 */
package com.ralvoza.babyhey.bean;

public class VipUserBean {

    private int id;
    private String nick;
    private String headImage;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getHeadImage() {
        return headImage;
    }
}
