package com.ralvoza.babyhey.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's answer {"ret", "msg", "data"}; data is kept as raw JSON text (object or array). */
public class BaseBean {

    private int ret;
    private String msg;
    private String data;

    /** Null when body is not a JSON object. */
    public static BaseBean praseJSONObject(String body) {
        try {
            JSONObject object = new JSONObject(body);
            BaseBean bean = new BaseBean();
            bean.ret = object.optInt("ret");
            bean.msg = object.optString("msg");
            bean.data = object.optString("data");
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
