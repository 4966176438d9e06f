/*
 * Read-only entry keyed by a String id, with an int worth and an img string.
 */
package com.ralvoza.babyhey.bean;

public class GiftBean1 {

    private String id;
    private int worth;
    private String img;

    public String getId() {
        return id;
    }

    public int getWorth() {
        return worth;
    }

    public String getImg() {
        return img;
    }
}
