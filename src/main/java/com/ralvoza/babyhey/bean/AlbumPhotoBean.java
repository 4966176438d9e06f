/*
 * Mutable pair of a photo id and its photoUrl, with a getter and a setter for each; they start as
 * 0 and null.
 */
package com.ralvoza.babyhey.bean;

public class AlbumPhotoBean {

    private int id;
    private String photoUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
