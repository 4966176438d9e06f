/*
 * Read-only pack summary that shares name, img, zipPath and worth with EmojItem but has no id and
 * no database mapping; its count corresponds to counts there.
 */
package com.ralvoza.babyhey.bean;

public class MyEmojBean {

    private String name;
    private String img;
    private String zipPath;
    private int worth;
    private int count;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getZipPath() {
        return zipPath;
    }

    public int getWorth() {
        return worth;
    }

    public int getCount() {
        return count;
    }
}
