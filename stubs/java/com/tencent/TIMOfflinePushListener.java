// Stand-in for the Tencent IM SDK TIMOfflinePushListener (notifications for messages while the app is in the background).
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
