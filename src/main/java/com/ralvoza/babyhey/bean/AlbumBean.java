/*
 * Serializable album summary exposing its fields through getters only; each keeps its default, 0
 * or null, unless set outside these methods.
 */
package com.ralvoza.babyhey.bean;

import java.io.Serializable;

public class AlbumBean implements Serializable {

    private int id;
    private String name;
    private int count;
    private String faceUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
