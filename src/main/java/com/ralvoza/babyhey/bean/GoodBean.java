/*
 * Read-only pair of an int num and an amount held as a String.
 */
package com.ralvoza.babyhey.bean;

public class GoodBean {

    private int num;
    private String amount;

    public int getNum() {
        return num;
    }

    public String getAmount() {
        return amount;
    }
}
