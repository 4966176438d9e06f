/*
 * A page number plus EmojItem results; getResultList returns the stored list itself, not a copy.
 */
package com.ralvoza.babyhey.bean;

import java.util.ArrayList;

public class EmojBean {

    private int page;
    private ArrayList<EmojItem> resultList;

    public int getPage() {
        return page;
    }

    public ArrayList<EmojItem> getResultList() {
        return resultList;
    }
}
