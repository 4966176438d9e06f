/*
 * A single observer of MessageEvent; it starts watching only when getInstance is first called,
 * because registration happens in the constructor. Each new TIMMessage is converted by
 * MessageFactory, and only a custom message of type FORCE_OFF_LINE leads to logout. The steps run
 * in a fixed order: clear the login flag and saved credentials in shared preferences, delete the
 * stored user and emoji rows, then broadcast.
 */
package com.ralvoza.babyhey.utils;

import android.content.Context;
import android.content.Intent;

import com.ralvoza.babyhey.App;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.model.CustomMessage;
import com.ralvoza.babyhey.model.Message;
import com.ralvoza.babyhey.model.MessageFactory;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.xutils.ex.DbException;

import java.util.Observable;
import java.util.Observer;

/**
 * Watches new IM messages; a FORCE_OFF_LINE custom message clears the session and sends the
 * "forceOffLine" broadcast that BaseActivity and MainActivity answer with a dialog.
 */
public class ForceOffLineUtil implements Observer {

    private static ForceOffLineUtil instance;

    private ForceOffLineUtil() {
        // getInstance builds at most one instance, so each event reaches this observer only once.
        MessageEvent.getInstance().addObserver(this);
    }

    public static synchronized ForceOffLineUtil getInstance() {
        if (instance == null) {
            instance = new ForceOffLineUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Payloads that are not IM messages are ignored.
        if (!(data instanceof TIMMessage)) {
            return;
        }
        Message message = MessageFactory.getMessage((TIMMessage) data);
        if (!(message instanceof CustomMessage) || ((CustomMessage) message).getType() != CustomMessage.Type.FORCE_OFF_LINE) {
            return;
        }
        Context context = App.getContext();
        // Preferences and tables are cleared before the broadcast, so receivers already see a
        // logged-out state.
        Tool.setBooleanShared(context, "isLogin", false);
        Tool.setStringShared(context, "phone", "");
        Tool.setStringShared(context, "password", "");
        Tool.setStringShared(context, "openId", "");
        Tool.setStringShared(context, "countryId", "");
        try {
            SqlUtil.db.delete(UserBean.class);
            SqlUtil.db.delete(EmojItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("com.ralvoza.perchat");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("receiverString", "forceOffLine");
        context.sendBroadcast(intent);
    }
}
