/*
 * Parses a paged JSON response into page number, total pages, total count and the result list kept
 * as raw JSON text. Total pages, total count and the list each accept two key names.
 */
package com.ralvoza.babyhey.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DragBaseBean {

    private int page;
    private int totalPage;
    private int total;
    private String list;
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
    public static DragBaseBean PraseJSONObject(String result){
        DragBaseBean bean=new DragBaseBean();
        try {
            // A missing key leaves its field at 0 or null. Input that is not a JSON object, or a
            // non-numeric value for getInt, goes to the catch, and the method returns null.
            JSONObject models = new JSONObject(result);
            if(models.has("page")){
                bean.setPage(models.getInt("page"));
            }
            if(models.has("totalPage")){
                bean.setTotalPage(models.getInt("totalPage"));
            }
            // pageTotal is read after totalPage, so it wins: totalPage 3 with pageTotal 5 gives 5.
            // count overrides total the same way.
            if(models.has("pageTotal")){
                bean.setTotalPage(models.getInt("pageTotal"));
            }
            // resultList takes priority over results, and the list stays as JSON text for the
            // caller to parse.
            if(models.has("resultList")){
                bean.setList(models.getString("resultList"));
            }else if(models.has("results")){
                bean.setList(models.getString("results"));
            }
            if(models.has("total")){
                bean.setTotal(models.getInt("total"));
            }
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
}
