// Stand-in for the Tencent IM SDK TIMUserStatusListener (account state changes of the logged-in user).
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
