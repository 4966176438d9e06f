/*
 * Parses a paged gift response into page, total pages, total count, the gift list and the gift
 * type list. Both lists are kept as raw JSON text.
 */
package com.ralvoza.babyhey.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDragBaseBean {

    private int page;
    private int totalPage;
    private int total;
    private String list;
    private String typeList;
    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public int getTotalPage() {
        return totalPage;
    }
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
    public String getList() {
        return list;
    }
    public void setList(String list) {
        this.list = list;
    }

    /**
     * 解析分页数据
     */
    public static GiftDragBaseBean PraseJSONObject(String result){
        GiftDragBaseBean bean=new GiftDragBaseBean();
        try {
            // Any missing key leaves its field at 0 or null. Input that is not a JSON object, or a
            // non-numeric value read by getInt, goes to the catch and returns null.
            JSONObject models = new JSONObject(result);
            if(models.has("page")){
                bean.setPage(models.getInt("page"));
            }
            if(models.has("totalPage")){
                bean.setTotalPage(models.getInt("totalPage"));
            }
            // Read after totalPage, so pageTotal wins when both exist: 3 and 5 give 5.
            if(models.has("pageTotal")){
                bean.setTotalPage(models.getInt("pageTotal"));
            }
            // resultList has no results fallback, and it is read apart from giftTypeList, so
            // either list can stay null.
            if(models.has("resultList")){
                bean.setList(models.getString("resultList"));
            }
            if(models.has("giftTypeList")){
                bean.setTypeList(models.getString("giftTypeList"));
            }
            if(models.has("total")){
                bean.setTotal(models.getInt("total"));
            }
            // count is checked after total, so it overrides: total 40 and count 12 give 12.
            if(models.has("count")){
                bean.setTotal(models.getInt("count"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bean=null;
        }
        return bean;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTypeList() {
        return typeList;
    }

    public void setTypeList(String typeList) {
        this.typeList = typeList;
    }
}
