/*
 * Read-only holder of two strings, TYPE and CONTENT, exposed through getters only.
 */
package com.ralvoza.babyhey.adapter;

public class CustomeMessageBean {

    private String TYPE;
    private String CONTENT;

    public String getTYPE() {
        return TYPE;
    }

    public String getCONTENT() {
        return CONTENT;
    }
}
