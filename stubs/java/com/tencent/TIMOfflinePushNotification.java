// Stand-in for the Tencent IM SDK TIMOfflinePushNotification: posts an Android notification for a message.
package com.tencent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class TIMOfflinePushNotification {
    private final String title, content;
    private final TIMGroupReceiveMessageOpt opt;

    TIMOfflinePushNotification(String title, String content, TIMGroupReceiveMessageOpt opt) {
        this.title = title;
        this.content = content;
        this.opt = opt;
    }

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return opt;
    }

    public void doNotify(Context context, int iconRes) {
        Notification n = new Notification.Builder(context).setSmallIcon(iconRes)
                .setContentTitle(title).setContentText(content).setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(title.hashCode(), n);
    }
}
