/*
 * xUtils annotations map each field to the emoj table column of the same name, with id as the
 * primary key. The class is Serializable.
 */
package com.ralvoza.babyhey.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/** An emoji pack (login "memeList", getMemes "resultList"); the owned packs are kept in table emoj. */
@Table(name = "emoj")
public class EmojItem implements Serializable {

    /**
     * With autoGen false, the database does not assign ids: each row keeps the id the object
     * carries. With no setter here, that id stays 0 unless it is filled from outside these
     * methods.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "img")
    private String img;
    @Column(name = "counts")
    private int counts;
    @Column(name = "zipPath")
    private String zipPath;
    @Column(name = "worth")
    private int worth;
    /**
     * isbuy and isFree have only getters, unlike the other non-id fields, so they cannot be
     * changed through this class.
     */
    @Column(name = "isbuy")
    private int isbuy;
    @Column(name = "isFree")
    private int isFree;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public int getWorth() {
        return worth;
    }

    public void setWorth(int worth) {
        this.worth = worth;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public int getIsFree() {
        return isFree;
    }
}
