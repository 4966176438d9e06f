/*
 * Sets up the application process at start. onCreate stores the instance in a static field, then
 * prepares the xUtils library and two storage directories. It starts the Tencent IM manager and,
 * in the main process only, an offline push listener, followed by the friendship, group, message
 * and forced-offline listeners. The static getters give other code the application context and a
 * context recorded through setCurrentContext. photoList is held here so screens can hand a list to
 * one another.
 */
package com.ralvoza.babyhey;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.ralvoza.babyhey.bean.PhotoList;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.ForceOffLineUtil;
import com.ralvoza.babyhey.utils.Foreground;

import java.io.File;
import java.util.List;

import org.xutils.x;

public class App extends MultiDexApplication {

    private static Context currentContext;
    private static App app;

    private List<PhotoList> photoList;
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any other setup because TIMManager init below reads it back through
        // getContext().
        app = this;

        x.Ext.init(app);
        //初始化一些工作

        init();

        Foreground.init(this);
        TIMManager.getInstance().init(getContext());
        // The push listener is only registered in the main process; other processes of the app
        // skip it.
        if (MsfSdkUtils.isMainProcess(this)){
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    // Only notifications whose group receive option is ReceiveAndNotify raise a
                    // system notification; for any other option nothing is shown.
                    if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify){
                        //消息被设置为需要提醒
                        notification.doNotify(getApplicationContext(), R.mipmap.ic_launcher);
                    }

                }
            });
        }

        //初始化事件监听
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();
        MessageEvent.getInstance();


        //初始化强制退出监听
        ForceOffLineUtil.getInstance();
    }

    private void init() {
        File file = new File(Constants.IMAGE_PATH);
        if (!file.exists())
        {
            file.mkdirs();
        }
        File filej = new File(Constants.EMOJ_PATH);
        if (!filej.exists())
        {
            filej.mkdirs();
        }
    }

    public static Context getContext(){
        return app;
    }

    public void setPhotoList(List<PhotoList> photoList) {
        this.photoList = photoList;
    }

    /**
     * Returns the instance stored by onCreate; only if none was stored yet does it construct a new
     * App.
     */
    public static synchronized App getInstance(){
        if (app == null){
            app = new App();
        }
        return app;
    }

    public List<PhotoList> getPhotoList() {
        return photoList;
    }

    public static Context getCurrentContext() {
        return currentContext;
    }

    public void setCurrentContext(Context currentContext) {
        App.currentContext = currentContext;
    }
}
