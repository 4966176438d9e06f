/*
 * Wraps a single url string exposed only through getUrl.
 */
package com.ralvoza.babyhey.bean;

public class PhotoList {

    private String url;

    public String getUrl() {
        return url;
    }
}
