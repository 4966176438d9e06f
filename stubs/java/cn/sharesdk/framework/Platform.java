// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorises a local account on this device, no network.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.db = new PlatformDb(context, name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.isValid();
    }

    public void removeAccount() {
        db.removeAccount();
    }

    /** There is no platform client to hand the sign-in to, so this changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorises this device's account for the platform, then reports it with its id, on the main looper. */
    public void showUser(String account) {
        db.authorize();
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(Platform.this, ACTION_USER_INFOR, res));
    }
}
