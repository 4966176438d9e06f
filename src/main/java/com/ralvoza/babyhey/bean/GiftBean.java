/*
 * Read-only record of a sender nick, an int worth and an image URL.
 */
package com.ralvoza.babyhey.bean;

public class GiftBean {

    private String fromNick;
    private int worth;
    private String imgUrl;

    public String getFromNick() {
        return fromNick;
    }

    public int getWorth() {
        return worth;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
