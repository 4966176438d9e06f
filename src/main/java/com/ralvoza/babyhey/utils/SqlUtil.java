package com.ralvoza.babyhey.utils;

import com.ralvoza.babyhey.bean.UserBean;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/** The app's database (opened on first use, after x.Ext.init) and the logged-in user stored in it. */
public class SqlUtil {

    public static DbManager db;

    static {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("babyhey.db").setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static UserBean getUser() {
        try {
            return db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
