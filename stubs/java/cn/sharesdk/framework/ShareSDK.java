// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (third-party sign-in): hands out the local platform objects.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static Context context;
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
        platforms.clear();
    }

    /** The platform of that name (Facebook.NAME or Wechat.NAME), or null for any other name. */
    public static Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (Facebook.NAME.equals(name)) p = new Facebook(context);
            else if (Wechat.NAME.equals(name)) p = new Wechat(context);
            else return null;
            platforms.put(name, p);
        }
        return p;
    }
}
