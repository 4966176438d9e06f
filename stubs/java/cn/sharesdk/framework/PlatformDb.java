// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the authorised account, kept in SharedPreferences "sharesdk".
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
    private final SharedPreferences prefs;
    private final String platform;

    PlatformDb(Context context, String platform) {
        this.prefs = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
        this.platform = platform;
    }

    /** A random id made once per installation. */
    private String device() {
        String id = prefs.getString("device", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        return id;
    }

    void authorize() {
        String id = UUID.nameUUIDFromBytes((platform + ":" + device()).getBytes()).toString().replace("-", "");
        prefs.edit().putString(platform + ".userId", id).apply();
    }

    boolean isValid() {
        return prefs.contains(platform + ".userId");
    }

    void removeAccount() {
        prefs.edit().remove(platform + ".userId").apply();
    }

    /** The account id on this platform: stable for this device and platform; empty while not authorised. */
    public String getUserId() {
        return prefs.getString(platform + ".userId", "");
    }
}
